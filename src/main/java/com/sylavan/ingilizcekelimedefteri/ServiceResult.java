package com.sylavan.ingilizcekelimedefteri;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response body of Service.search, read by Translator; Gson fills the fields from the JSON keys
 * named in SerializedName, in the same style as SearchRequest.
 */
class ServiceResult
{
    @SerializedName("Result")
    Result result;

    static class Result
    {
        // 1 when the term was found, 0 when it was not.
        @SerializedName("IsFound")
        int isFound;

        @SerializedName("Results")
        List<TermRecord> results;

        @SerializedName("Suggestions")
        List<String> suggestions;

        @SerializedName("VoiceURLs")
        List<String> voiceURLs;
    }

    static class TermRecord
    {
        @SerializedName("Term")
        String term;

        @SerializedName("TypeTr")
        String typeTr;

        @SerializedName("TypeEn")
        String typeEn;

        // The category followed by its direction, e.g. "General (en->tr)".
        @SerializedName("CategoryTr")
        String categoryTr;

        @SerializedName("CategoryEn")
        String categoryEn;
    }
}
