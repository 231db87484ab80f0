/*
 * Keeps templates parsed from definition strings, keyed by template name, with one shared
 * TemplateParser. loadTemplate parses, reports and stores a template and returns its wrapper,
 * while getTemplate returns what was stored earlier.
 */
package com.qq.e.dl.template;

import android.text.TextUtils;

import com.qq.e.dl.report.TemplateReporter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TemplateManager {
    /**
     * A concurrent map, so lookups and stores can come from several threads; loading a template
     * under a name already present replaces the earlier one.
     */
    private final Map<String, TemplateWrapper> templates;
    private final TemplateParser parser;

    public TemplateManager() {
        templates = new ConcurrentHashMap<>();
        parser = new TemplateParser();
    }

    public int getErrorCode() {
        // Reports the code left by the most recent parse on the shared parser, whichever template
        // that was.
        return parser.errorCode;
    }

    public TemplateWrapper getTemplate(String templateName) {
        return !TextUtils.isEmpty(templateName) ? templates.get(templateName) : null;
    }

    public TemplateWrapper loadTemplate(String templateName, String templateDefinition) {
        final TemplateWrapper wrapper;
        if (TextUtils.isEmpty(templateName) || TextUtils.isEmpty(templateDefinition)) {
            wrapper = null;
        } else {
            final long start = System.currentTimeMillis();
            ElementData definition = parser.parse(templateDefinition);
            // A failed parse stores nothing and leaves any earlier template under the same name in
            // place.
            if (definition != null) {
                // Reports the parse with its start time only on success.
                TemplateReporter.reportParse(start, 0, templateDefinition, templateName);
                wrapper = new TemplateWrapper(templateName, definition);
                templates.put(wrapper.templateName, wrapper);
            } else {
                wrapper = null;
            }

        }
        return wrapper;
    }

}
