package cn.landezo.wapsdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the init request (Gson bean). Absent keys keep the defaults below.
 */
public class BeanInit {
    private int code;
    private String msg;
    /**
     * Null when the answer has no token key.
     */
    private String token;
    private int reportBtn;
    /**
     * An absent key reads 0, which is not strict.
     */
    private int sslStrict;
    /**
     * These defaults apply when a key is absent. An explicit JSON null still replaces them with
     * null.
     */
    private String illegalJump = "";
    private List<String> whiteList = new ArrayList<>();
    private List<String> blackList = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    /** 1 shows the tip-off button. */
    public int getReportBtn() {
        return reportBtn;
    }

    /** 1 cancels pages whose SSL certificate fails. */
    public int getSslStrict() {
        return sslStrict;
    }

    /** Page loaded instead of a black-listed URL. */
    public String getIllegalJump() {
        return illegalJump;
    }

    /** URL prefixes of other apps a page may open. */
    public List<String> getWhiteList() {
        return whiteList;
    }

    /** URL parts a page may not load. */
    public List<String> getBlackList() {
        return blackList;
    }
}
