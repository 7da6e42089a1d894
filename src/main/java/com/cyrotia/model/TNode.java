package com.cyrotia.model;

import java.util.ArrayList;
import java.util.List;

/** A node of a NodeTree's tree: the id of its StructureNode, extra data and its children. */
public class TNode {

    private String id;
    private Object data;
    private List<TNode> tnodes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** Created on first read. */
    public List<TNode> getTnodes() {
        if (tnodes == null) {
            tnodes = new ArrayList<>();
        }
        return tnodes;
    }

    public void setTnodes(List<TNode> tnodes) {
        this.tnodes = tnodes;
    }

}
