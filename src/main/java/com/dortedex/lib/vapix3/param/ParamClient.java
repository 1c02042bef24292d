package com.dortedex.lib.vapix3.param;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.helpers.KeyValueParserHelper;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads device parameters through param.cgi.
 */
public class ParamClient {

    private static final String PARAM_CGI_PATH = "axis-cgi/param.cgi";
    private static final String ROOT_PREFIX = "root.";

    private final CgiClient cgiClient = new CgiClient();

    /**
     * Lists the named parameters in one request. The device answers "root.Group.Name=value" lines
     * in its own letter case, so each value is returned under the name as it was asked for, matched
     * without case and with or without "root.". Names the device does not know are left out.
     */
    public Task<Map<String, String>> getParametersAsync(VapixDevice device,
                                                        CancellationToken cancellationToken,
                                                        final List<String> parameterNames,
                                                        int connectionTimeoutMillis) {
        Map<String, String> requestParameters = new LinkedHashMap<>();
        requestParameters.put("action", "list");
        requestParameters.put("group", TextUtils.join(",", parameterNames));

        return cgiClient.postAsync(device, PARAM_CGI_PATH, requestParameters,
                connectionTimeoutMillis, cancellationToken)
                .onSuccess(new Continuation<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> then(Task<String> task) {
                        Map<String, String> response =
                                KeyValueParserHelper.parseKeyValues(task.getResult());
                        Map<String, String> values = new HashMap<>();
                        for (String name : parameterNames) {
                            for (Map.Entry<String, String> entry : response.entrySet()) {
                                if (normalize(entry.getKey()).equals(normalize(name))) {
                                    values.put(name, entry.getValue());
                                }
                            }
                        }
                        return values;
                    }
                });
    }

    private static String normalize(String parameterName) {
        String name = parameterName.toLowerCase(Locale.ENGLISH);
        return name.startsWith(ROOT_PREFIX) ? name.substring(ROOT_PREFIX.length()) : name;
    }
}
