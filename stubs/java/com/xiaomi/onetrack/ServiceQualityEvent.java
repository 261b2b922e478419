// Stand-in for the stats SDK's network quality event (com.xiaomi.onetrack.ServiceQualityEvent),
// its Builder and ResultType.
package com.xiaomi.onetrack;

import java.util.HashMap;
import java.util.Map;

public class ServiceQualityEvent {
    public enum ResultType {
        SUCCESS, FAILED, TIMEOUT
    }

    final String scheme;
    final String host;
    final String path;
    final int responseCode;
    final ResultType resultType;
    final String exceptionTag;
    final long requestTimestamp;
    final int retryCount;
    final long duration;
    final Map<String, Object> extraParams;

    private ServiceQualityEvent(Builder builder) {
        scheme = builder.scheme;
        host = builder.host;
        path = builder.path;
        responseCode = builder.responseCode;
        resultType = builder.resultType;
        exceptionTag = builder.exceptionTag;
        requestTimestamp = builder.requestTimestamp;
        retryCount = builder.retryCount;
        duration = builder.duration;
        extraParams = builder.extraParams;
    }

    /** The event as the key/value pairs OneTrack records. */
    Map<String, Object> toParams() {
        Map<String, Object> params = new HashMap<>(extraParams);
        params.put("scheme", scheme);
        params.put("host", host);
        params.put("path", path);
        params.put("response_code", responseCode);
        params.put("result_type", resultType == null ? null : resultType.name());
        params.put("exception_tag", exceptionTag);
        params.put("request_timestamp", requestTimestamp);
        params.put("retry_count", retryCount);
        params.put("duration", duration);
        return params;
    }

    public static class Builder {
        private String scheme;
        private String host;
        private String path;
        private int responseCode;
        private ResultType resultType;
        private String exceptionTag;
        private long requestTimestamp;
        private int retryCount;
        private long duration;
        private final Map<String, Object> extraParams = new HashMap<>();

        public Builder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setResultType(ResultType resultType) {
            this.resultType = resultType;
            return this;
        }

        public Builder setExceptionTag(String exceptionTag) {
            this.exceptionTag = exceptionTag;
            return this;
        }

        public Builder setRequestTimestamp(long requestTimestamp) {
            this.requestTimestamp = requestTimestamp;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /** Adds the given extras to those set before. */
        public Builder setExtraParams(Map<String, Object> params) {
            if (params != null) {
                extraParams.putAll(params);
            }
            return this;
        }

        public ServiceQualityEvent build() {
            return new ServiceQualityEvent(this);
        }
    }
}
