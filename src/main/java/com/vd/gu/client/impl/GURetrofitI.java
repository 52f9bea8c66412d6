/*
 * Declares the Retrofit endpoints behind the client, one per operation, all under the v1 prefix.
 * Creation posts options to a generator path, while every other call addresses a generation by id.
 * Single references go in the content/{reference} path segment, and batches go in the request body
 * to content/. createGenerator and deleteGenerator return a raw ResponseBody; the rest send
 * Accept: application/json, and all but transformHead have the body converted to a bean type.
 */
package com.vd.gu.client.impl;

import com.vd.gu.definition.basic.FileBean;
import com.vd.gu.definition.basic.LoadResultBean;
import com.vd.gu.definition.basic.OptionBean;
import com.vd.gu.definition.basic.TargetContentBean;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface GURetrofitI {

	@POST("v1/generator/{generatorId}/{generatorVersion}")
	Call<ResponseBody> createGenerator(@Path("generatorId") String generatorId
		, @Path("generatorVersion") String generatorVersion,@Body  List<OptionBean> options
	);

    /**
     * Deletes under generation/{id}, not under the generator path used by createGenerator.
     */
    @DELETE("v1/generation/{id}")
    Call<ResponseBody> deleteGenerator
		(@Path("id") String id);

    @POST("v1/generation/{id}")
    @Headers({"Accept: application/json"})
    Call<LoadResultBean> loadGenerator
    (@Path("id") String id, @Body List<FileBean> model);
    
    /**
     * GET with the reference as a path segment, returning one converted TargetContentBean.
     */
    @GET("v1/generation/{id}/content/{reference}")
    @Headers({"Accept: application/json"})
    Call<TargetContentBean> transform(@Path("id")String id
    , @Path("reference") String path
    );
    
    /**
     * A HEAD response has no body, so the Call is typed Void and only the response headers carry
     * information.
     */
    @HEAD("v1/generation/{id}/content/{reference}")
    @Headers({"Accept: application/json"})
    Call<Void> transformHead(@Path("id")String id
    , @Path("reference") String path
    );
    
    @PUT("v1/generation/{id}/content/{reference}")
    @Headers({"Accept: application/json"})
    Call<TargetContentBean> transformWithOldContent(@Path("id") String id
    		, @Path("reference") String path, @Body FileBean content
    );
    
    /**
     * POST to the collection path with the references list as body, unlike the single transform,
     * which uses GET with the reference in the path.
     */
    @POST("v1/generation/{id}/content/")
    @Headers({"Accept: application/json"})
    Call<Map<String,TargetContentBean>> transformList(@Path("id")String id
    , @Body List<String> references
    );
    
    /**
     * PUT to the collection path whose body pairs each key with its old FileBean content.
     */
    @PUT("v1/generation/{id}/content/")
    @Headers({"Accept: application/json"})
    Call<Map<String,TargetContentBean>> transformListWithOldContent(@Path("id") String id
    		, @Body Map<String, FileBean> contents
    );

}
