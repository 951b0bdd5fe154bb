package it.mediaset.premiumplay.data.params;

/**
 * Values for asking whether one item is a favourite.
 */
public class GetFavoriteParams {

    private int itemId;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

}
