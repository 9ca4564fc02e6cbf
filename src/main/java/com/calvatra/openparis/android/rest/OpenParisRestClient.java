package com.calvatra.openparis.android.rest;

import com.calvatra.openparis.android.log.LogWrapper;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.googlecode.androidannotations.annotations.EBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Default scope, so each injection gets its own instance and its own lazily built mapper.
 */
@EBean
public class OpenParisRestClient {

    // Lazily created by getMapper()
    private ObjectMapper mapper;

    /**
     * The response body is decompressed as GZIP before JSON mapping. Use this variant only for
     * servers that return gzip.
     */
    public <T> T executeGZipGetRequestAndReadValue(String url, TypeReference<T> typeReference) throws JsonParseException, JsonMappingException, IOException {
        InputStream content = executeGZipGetRequest(url);
        return getMapper().readValue(content, typeReference);
    }

    public <T> T executeGZipGetRequestAndReadValue(String url, Class<T> clazz) throws JsonParseException, JsonMappingException, IOException {
        InputStream content = executeGZipGetRequest(url);
        return getMapper().readValue(content, clazz);
    }


    /**
     * Execute given GET Request with gzip encoding and return a InputStream with the decompressed content.
     * @param url
     * @throws IllegalStateException
     * @throws IOException
     */
    private InputStream executeGZipGetRequest(String url) throws IllegalStateException, IOException {
        LogWrapper.debug(getClass(),"New HttpGet request: "+ url);

        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        // This header only asks for gzip. The body is still wrapped as GZIP below whatever the
        // server sends.
        request.setHeader("Accept-Encoding", "gzip");

        // The status code is not read. Any response, error pages included, has its body handed on
        // for parsing.
        HttpResponse response = client.execute(request);
        InputStream gzipedContent = response.getEntity().getContent();

        // The GZIPInputStream constructor reads the header at once and throws an IOException if
        // the body is not in GZIP format.
        return new GZIPInputStream(gzipedContent);
    }


    /**
     * Execute given GET Request and return value.
     * @param url
     * @param typeReference
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    public <T> T executeGetRequestAndReadValue(String url, TypeReference<T> typeReference) throws JsonParseException, JsonMappingException, IOException {
        InputStream content = executeGetRequest(url);
        return getMapper().readValue(content, typeReference);
    }

    /**
     * Execute given GET Request and return value.
     * @param url
     * @param clazz
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    public <T> T executeGetRequestAndReadValue(String url, Class<T> clazz) throws JsonParseException, JsonMappingException, IOException {
        InputStream content = executeGetRequest(url);
        return getMapper().readValue(content, clazz);
    }

    /**
     * Execute given GET Request and return a InputStream with content.
     * @param url
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    private InputStream executeGetRequest(String url) throws JsonParseException, JsonMappingException, IOException {
        LogWrapper.debug(getClass(),"New HttpGet request: "+ url);

        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);

        HttpResponse response = client.execute(request);
        // The body is returned as sent, with no decompression, for servers that answer in plain
        // JSON.
        return response.getEntity().getContent();
    }


    /**
     * One ObjectMapper per client, reused across requests.
     */
    private ObjectMapper getMapper() {
        if(mapper==null) {
            mapper = new ObjectMapper();
        }
        return mapper;
    }
}
