package com.qq.e.dl.component.host;

/**
 * The host's callback for the content an element loads; an element keeps it and a container hands
 * it on to its children.
 */
public interface LoadCallback {
}
