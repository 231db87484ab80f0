/*
 * Pairs a template name with its parsed root element and takes the "javaScript" entry out of the
 * root's constants. Removing it changes the shared definition, so that entry no longer appears
 * among the element's constants.
 */
package com.qq.e.dl.template;

import com.qq.e.dl.expression.ConstantValue;

import java.util.Map;

public class TemplateWrapper {
    public final String templateName;
    public final ElementData definition;
    public final String javaScript;

    public TemplateWrapper(String templateName, ElementData definition) {
        this.templateName = templateName;
        this.definition = definition;
        Map<String, ConstantValue> constants = definition.constants;
        ConstantValue value = (constants == null) ? null : constants.remove("javaScript");
        javaScript = value == null ? null : value.toString();
    }


}
