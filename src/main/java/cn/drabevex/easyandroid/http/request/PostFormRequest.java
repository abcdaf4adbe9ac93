/*
 * POST request whose body is built from the params and files. Without files the body is an
 * url-encoded form. With files it is a multipart/form-data body in which every param becomes a
 * text part and every file a file part, with a content type guessed from the file name.
 */
package cn.drabevex.easyandroid.http.request;

import cn.drabevex.easyandroid.http.builder.PostFormBuilder;

import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST with the params as a form; with files the params and files go as multipart/form-data.
 */
public class PostFormRequest extends OkHttpRequest {
    private final List<PostFormBuilder.FileInput> files;

    public PostFormRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                           List<PostFormBuilder.FileInput> files, int id) {
        super(url, tag, params, headers, id);
        this.files = files;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // Null and empty lists are treated alike, so a builder with no addFile calls sends a plain
        // form.
        if (files == null || files.isEmpty()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
            }
            // With no params either, this is still an empty form body, so the POST always carries
            // a body.
            return formBuilder.build();
        }
        // setType(FORM) makes the body multipart/form-data; without it the builder's default
        // multipart type would be used.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        for (PostFormBuilder.FileInput fileInput : files) {
            // The file's bytes are read when the body is written, not here; e.g. a filename
            // "a.png" gives the type image/png.
            RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileInput.filename)), fileInput.file);
            multipartBuilder.addFormDataPart(fileInput.key, fileInput.filename, fileBody);
        }
        return multipartBuilder.build();
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return builder.post(requestBody).build();
    }

    private static String guessMimeType(String filename) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // Only the name is consulted, through the JDK's file name map; a null name or an extension
        // the map lacks falls back to application/octet-stream.
        String contentType = filename == null ? null : fileNameMap.getContentTypeFor(filename);
        return contentType == null ? "application/octet-stream" : contentType;
    }
}
