package com.sylavan.ingilizcekelimedefteri;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit declaration of one POST to the Search path, sending a SearchRequest body.
 */
interface Service
{
    @POST("Search")
    Call<ServiceResult> search(@Body SearchRequest searchRequest);
}
