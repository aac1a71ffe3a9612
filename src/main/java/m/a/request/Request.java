/*
 * Immutable value object for one request: the package-private constructor copies thirty-six string
 * values from a RequestBuilder's same-named accessors, and each public accessor returns its stored
 * value. Nothing is computed, parsed or checked here, so whatever the builder reports, null
 * included, is what the request holds. Every field is a final String, so a Request never changes
 * after construction.
 */
package m.a.request;

/**
 * A request built by {@link RequestBuilder}.
 */
public class Request {
    /**
     * The full url is kept next to its parts (baseUrl, scheme, host, port, path, query); nothing
     * here derives one from the others or checks that they agree.
     */
    private final String url;
    private final String body;
    private final String method;
    private final String contentType;
    private final String accept;
    private final String host;
    private final String path;
    private final String query;
    private final String userAgent;
    private final String referer;
    private final String cookie;
    private final String charset;
    /**
     * A single string, so the request holds one header value, not a collection of headers.
     */
    private final String header;
    private final String token;
    private final String baseUrl;
    private final String scheme;
    /**
     * Numeric settings such as port, timeout and retries stay text; a value like "80a" is stored
     * as given, and any parse error shows up only where a caller converts it.
     */
    private final String port;
    private final String username;
    /**
     * Credentials are plain Strings, kept for the life of the Request and returned unchanged by
     * username() and password().
     */
    private final String password;
    private final String timeout;
    private final String retries;
    private final String proxy;
    private final String realm;
    private final String origin;
    private final String mode;
    private final String version;
    private final String locale;
    private final String zone;
    private final String tag;
    private final String label;
    private final String group;
    private final String role;
    private final String scope;
    private final String level;
    private final String region;
    private final String name;

    /**
     * Calls each builder accessor once, in field order, and keeps the returned references, so
     * later builder changes are not seen. Package-private, so only code in m.a.request can
     * construct a Request; a null builder throws NullPointerException at the first call.
     */
    Request(RequestBuilder builder) {
        this.url = builder.url();
        this.body = builder.body();
        this.method = builder.method();
        this.contentType = builder.contentType();
        this.accept = builder.accept();
        this.host = builder.host();
        this.path = builder.path();
        this.query = builder.query();
        this.userAgent = builder.userAgent();
        this.referer = builder.referer();
        this.cookie = builder.cookie();
        this.charset = builder.charset();
        this.header = builder.header();
        this.token = builder.token();
        this.baseUrl = builder.baseUrl();
        this.scheme = builder.scheme();
        this.port = builder.port();
        this.username = builder.username();
        this.password = builder.password();
        this.timeout = builder.timeout();
        this.retries = builder.retries();
        this.proxy = builder.proxy();
        this.realm = builder.realm();
        this.origin = builder.origin();
        this.mode = builder.mode();
        this.version = builder.version();
        this.locale = builder.locale();
        this.zone = builder.zone();
        this.tag = builder.tag();
        this.label = builder.label();
        this.group = builder.group();
        this.role = builder.role();
        this.scope = builder.scope();
        this.level = builder.level();
        this.region = builder.region();
        this.name = builder.name();
    }

    /**
     * Accessors return the stored reference directly; a String cannot be modified through it.
     */
    public String url() {
        return url;
    }

    public String body() {
        return body;
    }

    public String method() {
        return method;
    }

    public String contentType() {
        return contentType;
    }

    public String accept() {
        return accept;
    }

    public String host() {
        return host;
    }

    public String path() {
        return path;
    }

    public String query() {
        return query;
    }

    public String userAgent() {
        return userAgent;
    }

    public String referer() {
        return referer;
    }

    public String cookie() {
        return cookie;
    }

    public String charset() {
        return charset;
    }

    public String header() {
        return header;
    }

    public String token() {
        return token;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public String scheme() {
        return scheme;
    }

    public String port() {
        return port;
    }

    public String username() {
        return username;
    }

    public String password() {
        return password;
    }

    public String timeout() {
        return timeout;
    }

    public String retries() {
        return retries;
    }

    public String proxy() {
        return proxy;
    }

    public String realm() {
        return realm;
    }

    public String origin() {
        return origin;
    }

    public String mode() {
        return mode;
    }

    public String version() {
        return version;
    }

    public String locale() {
        return locale;
    }

    public String zone() {
        return zone;
    }

    public String tag() {
        return tag;
    }

    public String label() {
        return label;
    }

    public String group() {
        return group;
    }

    public String role() {
        return role;
    }

    public String scope() {
        return scope;
    }

    public String level() {
        return level;
    }

    public String region() {
        return region;
    }

    /**
     * Last of the thirty-six accessors; like the others it returns null if the builder gave null.
     */
    public String name() {
        return name;
    }
}
