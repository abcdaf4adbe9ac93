/*
 * Collects form params and file parts for a POST. build() hands both to PostFormRequest, which
 * sends an url-encoded form when no file was added and multipart otherwise.
 */
package cn.drabevex.easyandroid.http.builder;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.request.PostFormRequest;
import cn.drabevex.easyandroid.http.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * POST form builder; with files added the body is sent as multipart.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> implements HasParamsable {
    /**
     * The order of addFile calls becomes the order of file parts in the body.
     */
    private final List<FileInput> files = new ArrayList<>();

    @Override
    public RequestCall build() {
        return new PostFormRequest(url, tag, params, headers, files, id).build();
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    @Override
    public PostFormBuilder params(ArrayMap<String, String> params) {
        // Keeps the caller's map itself, so later addParams calls write into that same map.
        this.params = params;
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val) {
        // The map is created lazily on first use; a repeated key overwrites the earlier value,
        // since a map keeps one value per key.
        if (this.params == null) {
            params = new ArrayMap<>();
        }
        params.put(key, val);
        return this;
    }

    public static class FileInput {
        public String key;
        public String filename;
        public File file;

        public FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
