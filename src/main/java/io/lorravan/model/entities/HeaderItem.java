/*
 * Immutable holder for a list header's title, its group number (kept as a string) and the count of
 * items under it, all fixed at construction.
 */
package io.lorravan.model.entities;

public class HeaderItem {

    private String title;
    private String groupNumber;
    private int itemCount;

    public HeaderItem(String title, String groupNumber, int itemCount) {
        this.title = title;
        this.groupNumber = groupNumber;
        this.itemCount = itemCount;
    }

    public String getTitle() {
        return title;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public int getItemCount() {
        return itemCount;
    }
}
