/*
 * Immutable pair of a tip's title and description, read by TipAdapter when binding a row.
 */
package model;

public class TipItem {
    private final String title;
    private final String description;

    public TipItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
