/*
 * Declares the Retrofit endpoints, each aimed at "v1/" plus a caller-given method name under the
 * client's base URL. Each returns the raw response body, so callers parse it themselves. Map
 * entries become query parameters, and uploads send multipart bodies.
 */
package ir.lanveto.kowsarnet.service.retro;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ApiService {

    @GET("v1/{methodName}")
    Call<ResponseBody> fetch(
            @Path("methodName") String methodName,
            @QueryMap Map<String, Object> params);

    @DELETE("v1/{methodName}")
    Call<ResponseBody> delete(
            @Path("methodName") String methodName,
            @QueryMap Map<String, Object> params);

    @Multipart
    @POST("v1/{methodName}")
    Call<ResponseBody> uploadMultipart(
            @Path("methodName") String methodName,
            @Part List<MultipartBody.Part> fileParts);

    /**
     * The parts from both lists are sent in one multipart POST.
     */
    @Multipart
    @POST("v1/{methodName}")
    Call<ResponseBody> uploadMultipartDual(
            @Path("methodName") String methodName,
            @Part List<MultipartBody.Part> filePart1,
            @Part List<MultipartBody.Part> filePart2);


    /**
     * The update values go in the query string, as with fetch and delete, rather than in a request
     * body.
     */
    @PUT("v1/{methodName}")
    Call<ResponseBody> update(
            @Path("methodName") String methodName,
            @QueryMap Map<String, Object> params);

}
