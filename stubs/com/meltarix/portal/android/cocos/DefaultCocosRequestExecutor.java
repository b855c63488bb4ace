// Stand-in for the maker's remote-configuration client library (not served by any registry):
// fetches one configuration document over HTTP and parses it with Jackson.
package com.meltarix.portal.android.cocos;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DefaultCocosRequestExecutor<T> implements CocosRequestExecutor<T> {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .findAndRegisterModules()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final CocosSetup setup;
    private final CocosType<T> type;
    private final boolean isDraft;
    private final CocosConfiguration configuration;
    private final OkHttpClient okHttpClient;

    public DefaultCocosRequestExecutor(CocosSetup setup, CocosType<T> type, boolean isDraft,
            CocosConfiguration configuration, OkHttpClient okHttpClient) {
        this.setup = setup;
        this.type = type;
        this.isDraft = isDraft;
        this.configuration = configuration;
        this.okHttpClient = okHttpClient;
    }

    @Override
    public void executeCocosRequest(CocosCallback<T> callback) {
        T result;
        try {
            result = fetch();
        } catch (IOException | IllegalArgumentException e) {
            callback.onError(new CocosException(
                    "Configuration " + configuration.getConfigurationName() + " failed: " + e.getMessage(), e));
            return;
        }
        callback.onSuccess(result);
    }

    private T fetch() throws IOException {
        String baseUrl = setup.getCocosBaseUrl();
        HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        if (base == null) {
            throw new IOException("No configuration server set");
        }
        HttpUrl url = base.newBuilder()
                .addPathSegment("configurations")
                .addPathSegment(configuration.getConfigurationName())
                .addQueryParameter("draft", String.valueOf(isDraft))
                .build();
        String context = MAPPER.writeValueAsString(setup.getCocosContext().build());
        Request request = new Request.Builder().url(url).post(RequestBody.create(context, JSON)).build();
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            JsonNode document = MAPPER.readTree(response.body().string());
            // A document that does not fit the type gives an IllegalArgumentException.
            return MAPPER.convertValue(document, type.javaType);
        }
    }
}
