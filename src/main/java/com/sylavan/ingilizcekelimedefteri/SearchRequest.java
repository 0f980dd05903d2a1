package com.sylavan.ingilizcekelimedefteri;

import com.google.gson.annotations.SerializedName;

/**
 * Search request body; Gson serializes the fields under the JSON keys "Term" and "Code".
 */
class SearchRequest
{
    @SerializedName("Term")
    String term;

    @SerializedName("Code")
    String code;

    SearchRequest(String term, String code)
    {
        super();
        this.term = term;
        this.code = code;
    }
}
