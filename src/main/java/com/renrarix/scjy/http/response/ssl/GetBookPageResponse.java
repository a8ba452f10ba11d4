/*
 * Carries the book id and index offset of a book page request alongside its HTTP response,
 * exposing both through getters only.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class GetBookPageResponse extends HttpResponse
{
    private static final long serialVersionUID = 1L;

    private long mBookId;

    private long mIndexOffset;

    public GetBookPageResponse(long bookId, long indexOffset)
    {
        mBookId = bookId;
        mIndexOffset = indexOffset;
    }

    public long getBookId()
    {
        return mBookId;
    }

    public long getIndexOffset()
    {
        return mIndexOffset;
    }
}
