/*
 * List of Item objects whose behaviour depends on kind: kind 1 starts without a list and prints
 * one item per line, while every other kind starts with an empty list and uses Object's default
 * toString. addAll copies another list's items in, creating this list when needed.
 */
package app.typecache;

import app.model.Item;

import java.util.ArrayList;
import java.util.Iterator;

public final class ItemList {
    public ArrayList items;
    public final int kind;

    public ItemList(int i) {
        this.kind = i;
        switch (i) {
            case 1:
                this.items = null;
                break;
            default:
                this.items = new ArrayList();
                break;
        }
    }

    /**
     * Does nothing when other has no list; otherwise appends its items in order, first allocating
     * this list at other's size if it was null.
     */
    public void addAll(ItemList other) {
        if (other.items != null) {
            if (this.items == null) {
                this.items = new ArrayList(other.items.size());
            }
            Iterator it = other.items.iterator();
            while (it.hasNext()) {
                this.items.add((Item) it.next());
            }
            return;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1:
                StringBuilder sb;
                // Each item is followed by a newline, so items "a" and "b" give "a\nb\n"; a null
                // list gives an empty string.
                if (this.items != null) {
                    sb = new StringBuilder();
                    Iterator it = this.items.iterator();
                    while (it.hasNext()) {
                        sb.append(((Item) it.next()).toString()).append('\n');
                    }
                    return sb.toString();
                }
                sb = new StringBuilder();
                sb.append("");
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
