/*
 * Loads JSON templates, whose keys are numeric-string property ids, into a TemplateManager. It
 * checks the ElementData tree that comes out, with its gesture ComponentData, ActionData and
 * StyleData, and the error code left after each load. A successful load is kept under its name and
 * returned by getTemplate. A failed load returns null and leaves a code from 100 to 106. A
 * TemplateData built from an ActionData is evaluated against two records, showing that bound
 * entries are recomputed on each call while constant entries stay.
 */
package com.qq.e.dl.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qq.e.dl.data.TemplateData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Template parsing into element, gesture, action and style data, its error codes and actions. */
@RunWith(RobolectricTestRunner.class)
public class TemplateManagerTest {

    /**
     * One root with a name, a bound text, a constant, a script and three numeric entries, plus two
     * children (one without a name), and one gesture, one action and one style.
     */
    private static final String TEMPLATE = "{\"1\":\"Frame\",\"3\":\"${title}\",\"4\":10,"
            + "\"javaScript\":\"function f(){}\",\"38\":2,\"43\":9,\"44\":9,"
            + "\"2\":[{\"1\":\"Text\",\"5\":\"#fff\"},{\"1\":\"\"}],"
            + "\"21\":[{\"22\":1,\"23\":\"click\",\"24\":\"a.b\",\"25\":{\"x\":\"${id}\",\"y\":3}}],"
            + "\"61\":[{\"62\":2,\"63\":\"show\",\"64\":{\"u\":\"${url}\",\"k\":1}}],"
            + "\"27\":[{\"28\":\"translation\",\"29\":7,\"30\":[0,10],\"31\":300,\"34\":2}]}";

    @Test
    public void loadsTemplateIntoElementData() throws Exception {
        TemplateManager manager = new TemplateManager();
        TemplateWrapper wrapper = manager.loadTemplate("t", TEMPLATE);
        assertSame(wrapper, manager.getTemplate("t"));
        // Even a successful load leaves a code to read, here 107.
        assertEquals(107, manager.getErrorCode());
        assertEquals("function f(){}", wrapper.javaScript);

        ElementData root = wrapper.definition;
        assertEquals("Frame", root.name);
        // The script is moved to wrapper.javaScript and is not kept among the constants.
        assertFalse(root.constants.containsKey("javaScript"));
        assertEquals(10, root.constants.get("4").getInteger());
        // The "${title}" value is kept as a binding and is only resolved against the record passed
        // to getRaw.
        assertEquals("T", root.bindings.get("3").getRaw(new JSONObject("{\"title\":\"T\"}")));
        // The child without a name is dropped.
        assertEquals(1, root.children.length);
        assertEquals("#fff", root.children[0].constants.get("5").toString());

        ComponentData gesture = root.components[0];
        assertEquals(1, gesture.type);
        assertEquals("click", gesture.name);
        assertEquals("a.b", gesture.path);
        // Only constant entries stay in params; "x", bound to "${id}", is moved to bindings.
        assertEquals("{\"y\":3}", gesture.params);
        assertTrue(gesture.bindings.containsKey("x"));

        StyleData style = root.expressions[0];
        assertEquals("translation", style.name);
        assertEquals(7, style.id);
        assertEquals(2, style.params.length());
        assertEquals(300, style.duration);
        assertEquals(2, style.repeatMode);

        ActionData action = root.actions[0];
        assertEquals(2, action.type);
        // Actions split their JSON the same way: only the constant k stays in json, and u is held
        // as a binding.
        assertEquals("{\"k\":1}", action.json);
        TemplateData data = new TemplateData(action);
        data.evaluate(new JSONObject("{\"url\":\"http://a\"}"));
        assertEquals("http://a", data.dataObject.get("u"));
        // A second evaluate overwrites u with the new record's value, while the constant k keeps
        // 1.
        data.evaluate(new JSONObject("{\"url\":\"http://b\"}"));
        assertEquals("http://b", data.dataObject.get("u"));
        assertEquals(1, data.dataObject.get("k"));
    }

    @Test
    public void failedParsesLeaveErrorCodes() {
        TemplateManager manager = new TemplateManager();
        // Each pair holds the expected code and the text: broken JSON gives 100, a blank object
        // 101, no name 102, an empty name 103, and values of 38, 43 and 44 that differ from
        // TEMPLATE's accepted 2, 9 and 9 give 104 to 106.
        String[][] cases = {
                {"100", "{not json at all"},
                {"101", "{        }"},
                {"102", "{\"3\":\"x\"}"},
                {"103", "{\"1\":\"\",\"3\":1}"},
                {"104", "{\"1\":\"A\",\"38\":3}"},
                {"105", "{\"1\":\"A\",\"43\":10}"},
                {"106", "{\"1\":\"A\",\"44\":8}"},
        };
        for (String[] c : cases) {
            assertNull(c[1], manager.loadTemplate("t", c[1]));
            assertEquals(c[1], Integer.parseInt(c[0]), manager.getErrorCode());
        }
        // Failed loads do not store anything under the name.
        assertNull(manager.getTemplate("t"));
        // Too short to parse: nothing is parsed and the last code stays.
        assertNull(manager.loadTemplate("t", "{\"1\":1}"));
        assertEquals(106, manager.getErrorCode());
    }
}
