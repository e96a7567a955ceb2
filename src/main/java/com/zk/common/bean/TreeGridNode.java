package com.zk.common.bean;

import java.util.List;

/**
 * A row of a tree grid: an entity that has a parent row and child rows.
 */
public interface TreeGridNode {

    /** The child rows of this node. */
    List<?> getChildrenNode();

    /** The parent row of this node, or null for a root. */
    Object getParentNode();
}
