/*
 * Builds a request description by keeping about forty string settings in one mutable object, then
 * checking them and handing the builder itself to Request. At class load a static block decodes a
 * table of 22 strings, and the constructor fills every setting from that table. Fluent setters
 * then replace values one at a time, each returning the same instance so calls can chain. build()
 * rejects nulls in a fixed subset of fields, and Request can reach the values only through the
 * package-private accessors.
 */
package m.a.request;

public class RequestBuilder {
    /**
     * Set only by the constructor, with no setter, so it keeps whatever was passed in, null
     * included; build() does not check it.
     */
    private String url;
    /**
     * The constructor turns a null body into the empty string, and there is no setter, so this
     * field is never null.
     */
    private String body;

    private String method;
    private String contentType;
    private String accept;

    private String host;
    private String path;
    private String query;

    private String userAgent;
    private String referer;

    private String cookie;
    private String charset;
    private String header;

    /**
     * token through region form the exact set of fields that build() rejects when null. The fields
     * above, and name, are never checked.
     */
    private String token;
    private String baseUrl;

    private String scheme;
    private String port;
    private String username;
    private String password;

    private String timeout;
    private String retries;

    private String proxy;
    private String realm;
    private String origin;

    private String mode;

    private String version;
    private String locale;
    private String zone;

    private String tag;
    private String label;
    private String group;
    private String role;
    private String scope;
    private String level;
    private String region;
    private String name;

    /**
     * Filled once in the static block and then only read by index, by the constructor for defaults
     * and by build() for its error message.
     */
    private static final String[] STRINGS;

    // Decodes the packed string table: two packed strings, each split into
    // length-prefixed chunks that are XOR-decoded one by one.
    static {
        // The 22 slots must hold the chunks of both loops together, since the constructor reads
        // indices up to 21.
        String[] table = new String[22];
        int count = 0;

        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk has a fixed length. Each later chunk's length is the char value
        // stored just after the previous chunk.
        int chunkLength = 20;
        // Starting at -1 makes the pre-increment land on 0 for the first chunk. On later passes
        // the same increment steps over the length char, so with a first length of 20 the second
        // chunk starts at 21.
        int index = -1;
        while (true) {
            index++;
            table[count++] = decode(packed.substring(index, index + chunkLength), 110);
            // After adding the chunk length, index points at the next length char. The loop ends
            // once that position reaches the end of the packed string.
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            break;
        }

        // count carries over from the first loop, so this group's entries go into the slots after
        // the first group's. It uses key 85 and a first chunk length of 7.
        packed = "";
        packedLength = packed.length();
        chunkLength = 7;
        index = -1;
        while (true) {
            index++;
            table[count++] = decode(packed.substring(index, index + chunkLength), 85);
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            break;
        }

        STRINGS = table;
    }

    /**
     * XORs every char with key ^ mask, where mask cycles through seven constants by position mod
     * 7. For example, position 8 gives 8 % 7 = 1, so mask 31, and with key 110 the char is XORed
     * with 110 ^ 31 = 113. XOR is its own inverse, so applying the same key twice restores the
     * input.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 79;
                    break;
                case 1:
                    mask = 31;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 125;
                    break;
                case 4:
                    mask = 21;
                    break;
                case 5:
                    mask = 119;
                    break;
                default:
                    mask = 126;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        // Interning makes equal decoded entries share a single instance.
        return new String(chars).intern();
    }

    /**
     * Uses table entry 0 as the url and an empty body.
     */
    public RequestBuilder() {
        this(STRINGS[0], "");
    }
    public RequestBuilder(String url, String body) {
        this.url = url;
        this.body = (body == null) ? "" : body;

        // Every field except url and body starts from a table entry, so on a fresh builder build()
        // throws only if a checked field's slot was never filled.
        this.method = STRINGS[14];
        this.contentType = STRINGS[10];
        this.accept = STRINGS[15];

        this.host = STRINGS[7];
        this.path = STRINGS[13];
        this.query = STRINGS[19];

        this.userAgent = STRINGS[5];
        this.referer = STRINGS[1];

        this.cookie = STRINGS[11];
        this.charset = STRINGS[6];
        this.header = STRINGS[8];

        this.token = STRINGS[16];
        this.baseUrl = STRINGS[21];

        this.scheme = STRINGS[12];
        // Several fields start from the same entry. Setters replace the reference instead of
        // changing the string, so a later change to one field leaves the others alone.
        this.port = STRINGS[12];
        this.username = STRINGS[12];
        this.password = STRINGS[12];

        this.timeout = STRINGS[2];
        this.retries = STRINGS[4];

        this.proxy = STRINGS[20];
        this.realm = STRINGS[20];
        this.origin = STRINGS[20];

        this.mode = STRINGS[2];

        this.version = STRINGS[17];
        this.locale = STRINGS[18];
        this.zone = STRINGS[18];

        this.tag = STRINGS[18];
        this.label = STRINGS[18];
        this.group = STRINGS[2];
        this.role = STRINGS[18];
        this.scope = STRINGS[18];
        this.level = STRINGS[18];
        this.region = STRINGS[18];

        this.name = STRINGS[9];
    }

    // Fluent setters
    public RequestBuilder setMethod(String v) {
        // Each setter stores its argument as given, null included, and returns this. A null stored
        // in a field that build() checks fails only when build() runs, not here.
        method = v;
        return this;
    }
    public RequestBuilder setContentType(String v) {
        contentType = v;
        return this;
    }
    public RequestBuilder setAccept(String v) {
        accept = v;
        return this;
    }

    public RequestBuilder setHost(String v) {
        host = v;
        return this;
    }
    public RequestBuilder setPath(String v) {
        path = v;
        return this;
    }
    public RequestBuilder setQuery(String v) {
        query = v;
        return this;
    }

    public RequestBuilder setUserAgent(String v) {
        userAgent = v;
        return this;
    }
    public RequestBuilder setReferer(String v) {
        referer = v;
        return this;
    }

    public RequestBuilder setCookie(String v) {
        cookie = v;
        return this;
    }
    public RequestBuilder setCharset(String v) {
        charset = v;
        return this;
    }
    public RequestBuilder setHeader(String v) {
        header = v;
        return this;
    }

    public RequestBuilder setToken(String v) {
        token = v;
        return this;
    }
    public RequestBuilder setBaseUrl(String v) {
        baseUrl = v;
        return this;
    }

    public RequestBuilder setScheme(String v) {
        scheme = v;
        return this;
    }
    public RequestBuilder setPort(String v) {
        port = v;
        return this;
    }
    public RequestBuilder setUsername(String v) {
        username = v;
        return this;
    }
    public RequestBuilder setPassword(String v) {
        password = v;
        return this;
    }

    public RequestBuilder setTimeout(String v) {
        timeout = v;
        return this;
    }
    public RequestBuilder setRetries(String v) {
        retries = v;
        return this;
    }

    public RequestBuilder setProxy(String v) {
        proxy = v;
        return this;
    }
    public RequestBuilder setRealm(String v) {
        realm = v;
        return this;
    }
    public RequestBuilder setOrigin(String v) {
        origin = v;
        return this;
    }

    public RequestBuilder setMode(String v) {
        mode = v;
        return this;
    }

    public RequestBuilder setVersion(String v) {
        version = v;
        return this;
    }
    public RequestBuilder setLocale(String v) {
        locale = v;
        return this;
    }
    public RequestBuilder setZone(String v) {
        zone = v;
        return this;
    }

    public RequestBuilder setTag(String v) {
        tag = v;
        return this;
    }
    public RequestBuilder setLabel(String v) {
        label = v;
        return this;
    }
    public RequestBuilder setGroup(String v) {
        group = v;
        return this;
    }
    public RequestBuilder setRole(String v) {
        role = v;
        return this;
    }
    public RequestBuilder setScope(String v) {
        scope = v;
        return this;
    }
    public RequestBuilder setLevel(String v) {
        level = v;
        return this;
    }
    public RequestBuilder setRegion(String v) {
        region = v;
        return this;
    }
    public RequestBuilder setName(String v) {
        name = v;
        return this;
    }

    // Build
    public Request build() {
        // The checks run in this order and the first null throws. Every failure carries the same
        // STRINGS[3] message, so the exception does not say which field was null.
        if (token == null)
            throw new IllegalArgumentException(STRINGS[3]);
        if (baseUrl == null)
            throw new IllegalArgumentException(STRINGS[3]);
        if (scheme == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (port == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (username == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (password == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (timeout == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (retries == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (proxy == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (realm == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (origin == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }

        if (mode == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (version == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (locale == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (zone == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (tag == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (label == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (group == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (role == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (scope == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (level == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (region == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        // Request receives the builder itself, not a copy of its values, and reads them through
        // the accessors below.
        return new Request(this);
    }

    // Accessors read by Request
    String url() {
        // These accessors are package-private, so only code in m.a.request can read the builder's
        // values.
        return url;
    }
    String body() {
        return body;
    }

    String method() {
        return method;
    }
    String contentType() {
        return contentType;
    }
    String accept() {
        return accept;
    }

    String host() {
        return host;
    }
    String path() {
        return path;
    }
    String query() {
        return query;
    }

    String userAgent() {
        return userAgent;
    }
    String referer() {
        return referer;
    }

    String cookie() {
        return cookie;
    }
    String charset() {
        return charset;
    }
    String header() {
        return header;
    }

    String token() {
        return token;
    }
    String baseUrl() {
        return baseUrl;
    }

    String scheme() {
        return scheme;
    }
    String port() {
        return port;
    }
    String username() {
        return username;
    }
    String password() {
        return password;
    }

    String timeout() {
        return timeout;
    }
    String retries() {
        return retries;
    }

    String proxy() {
        return proxy;
    }
    String realm() {
        return realm;
    }
    String origin() {
        return origin;
    }

    String mode() {
        return mode;
    }

    String version() {
        return version;
    }
    String locale() {
        return locale;
    }
    String zone() {
        return zone;
    }

    String tag() {
        return tag;
    }
    String label() {
        return label;
    }
    String group() {
        return group;
    }
    String role() {
        return role;
    }
    String scope() {
        return scope;
    }
    String level() {
        return level;
    }
    String region() {
        return region;
    }
    String name() {
        // name always has a value from the constructor, but build() never checks it, so a null set
        // through setName reaches Request unchanged.
        return name;
    }
}
