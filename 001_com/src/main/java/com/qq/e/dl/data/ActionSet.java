package com.qq.e.dl.data;

import com.qq.e.dl.component.BaseElement;

import java.util.Collections;
import java.util.List;

/**
 * Hands an element's template actions ("61") to a listener: each action when the element's
 * visibility level (0 visible, 1 invisible, 2 gone) becomes the one its type names.
 */
public class ActionSet implements BaseElement.StateListener {

    /**
     * Told of each action whose type equals the level the element is moving to.
     */
    private final BaseElement.ActionListener listener;
    /**
     * Starts empty, so transitions that happen before setActions fire nothing.
     */
    private List<TemplateData> actions = Collections.emptyList();

    public ActionSet(BaseElement element, BaseElement.ActionListener listener) {
        this.listener = listener;
        // Registers itself at construction, so the element reports to this set from then on.
        element.addStateListener(this);
    }

    public void setActions(List<TemplateData> actions) {
        this.actions = actions;
    }

    @Override
    public void onStateTransition(BaseElement element, int state, int targetState) {
        // Only the target level is matched and the level being left is ignored; several actions of
        // one type all fire, in list order.
        for (TemplateData action : actions) {
            if (action.type == targetState) {
                listener.onAction(element, action);
            }
        }
    }
}
