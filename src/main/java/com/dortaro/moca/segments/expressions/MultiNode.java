/*
 * Shared base for nodes with an ordered list of child expressions, gathering the resource keys of
 * all children.
 */
package com.dortaro.moca.segments.expressions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class MultiNode implements Node {

    public final List<Node> children;

    public MultiNode(List<Node> children) {
        // The list is stored by reference and handed out as is by getChildren.
        this.children = children;
    }

    public List<Node> getChildren() {
        return children;
    }


    @Override
    public Collection<String> resourceKeys() {
        // Keys are concatenated in child order and duplicates are kept, so a variable used twice
        // appears twice.
        List<String> keys = new ArrayList<String>();
        for( Node child : children ) {
            keys.addAll(child.resourceKeys());
        }
        return keys;
    }
}
