/*
 * Declares GET endpoints of a WordPress REST API (wp/v2) for Retrofit, which generates the
 * implementation. Each method returns a Call that the caller runs with execute or enqueue. Paths
 * are relative and resolve against the base URL. Slug and filter queries return JSON arrays, hence
 * List results, while id paths return one object.
 */
package rest;

import java.util.List;

import rest.pojo_responses.CategoryResponse;
import rest.pojo_responses.CommentResponse;
import rest.pojo_responses.MediaResponse;
import rest.pojo_responses.PageEmbedResponse;
import rest.pojo_responses.PageResponse;
import rest.pojo_responses.PostEmbedResponse;
import rest.pojo_responses.PostResponse;
import rest.pojo_responses.UserResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Ends in a slash, which Retrofit requires so that relative paths such as posts are appended
     * to it.
     */
    String BASE_URL = "http://www.news-portal.example/wp-json/wp/v2/";

    /**
     * Kept as a String because the categories query parameters below take a String.
     */
    String MAIN_CATEGORY_ID = "8";

    int PER_PAGE = 10;

    int PER_PAGE_PAGES = 20;

    /**
     * Retrofit appends the slug to the existing _embed flag, giving posts?_embed&slug=..., and the
     * result is a list even when only one post matches.
     */
    @GET("posts?_embed")
    Call<List<PostEmbedResponse>> getPostEmbed(@Query("slug") String slug);

    @GET("posts/{id}/?_embed")
    Call<PostEmbedResponse> getPostEmbed(@Path("id") Long id);

    @GET("posts/{id}")
    Call<PostResponse> getPost(@Path("id") Long id);

    @GET("posts")
    Call<List<PostResponse>> getPost(@Query("slug") String slug);

    @GET("posts")
    Call<List<PostResponse>> getPosts(@Query("per_page") Integer perPage, @Query("page") Integer page);

    @GET("posts")
    Call<List<PostResponse>> getPosts(@Query("per_page") Integer perPage,
                                      @Query("page") Integer page,
                                      @Query("search") String search);

    @GET("posts")
    Call<List<PostResponse>> getPosts(@Query("categories") String categoryId,
                                      @Query("per_page") Integer perPage,
                                      @Query("page") Integer page);

    /**
     * Retrofit leaves out any query parameter whose value is null, so passing null for search or
     * page drops that filter from the request.
     */
    @GET("posts")
    Call<List<PostResponse>> getPosts(@Query("categories") String categoryId,
                                      @Query("per_page") Integer perPage,
                                      @Query("page") Integer page,
                                      @Query("search") String search);

    @GET("users/{id}")
    Call<UserResponse> getUser(@Path("id") Long id);

    @GET("categories")
    Call<List<CategoryResponse>> getCategoriesList();

    @GET("media/{id}")
    Call<MediaResponse> getMedia(@Path("id") Long id);

    @GET("media")
    Call<List<MediaResponse>> getAttachments(@Query("parent") Long postId);

    @GET("comments")
    Call<List<CommentResponse>> getComments(@Query("post") Long postId);

    @GET("pages/{id}/?_embed")
    Call<PageEmbedResponse> getPageEmbed(@Path("id") Long id);

    @GET("pages")
    Call<List<PageResponse>> getPages(@Query("per_page") Integer perPage, @Query("page") Integer page);
}
