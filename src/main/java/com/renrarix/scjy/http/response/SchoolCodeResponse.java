/*
 * Carries the search string a school-code request was made with, so the handler can read it back
 * or replace it through the setter.
 */
package com.renrarix.scjy.http.response;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class SchoolCodeResponse extends HttpResponse {
    private static final long serialVersionUID = 1L;
    private String mSearchString;

    public SchoolCodeResponse(String searchString) {
        mSearchString = searchString;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String searchString) {
        mSearchString = searchString;
    }
}
