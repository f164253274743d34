/*
 * Plain immutable holder created per search; it does no work itself, and flag is not read anywhere
 * in this class.
 */
package app.search;

import app.dialog.SearchDialog;

/**
 * One server search started by SearchDialog.setSearchList: the query text and the dialog that shows
 * the result list.
 */
public final class SearchRequest {
    public final String filter;
    public final SearchDialog dialog;
    public final boolean flag;

    public SearchRequest(String filter, SearchDialog dialog, boolean flag) {
        this.filter = filter;
        this.dialog = dialog;
        this.flag = flag;
    }
}
