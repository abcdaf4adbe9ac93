/*
 * Makes an OkHttp Cookie Java-serializable by writing its fields by hand. writeObject writes nine
 * values in a fixed order, and readObject reads them back in the same order and rebuilds an
 * equivalent Cookie into clientCookie. getCookie returns the rebuilt cookie on a deserialized
 * instance and the wrapped one otherwise. The field order and serialVersionUID must stay
 * unchanged, or data written earlier can no longer be read.
 */
package com.dalviria.easyandroid.http.cookie.store;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableHttpCookie implements Serializable {
    private static final long serialVersionUID = 6374381323722046732L;
    /**
     * Marked transient, so default serialization skips it. On a deserialized instance this final
     * field is left null.
     */
    private final transient Cookie cookie;
    /**
     * Set only by readObject.
     */
    private transient Cookie clientCookie;

    public SerializableHttpCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads name, value, expiresAt, domain, path, secure, httpOnly, hostOnly and persistent.
        // This is exactly the order writeObject writes them.
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // the persistent flag is read but not restored
        in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value)
                .expiresAt(expiresAt);

        // hostOnlyDomain keeps the cookie matching only its exact host, while domain lets it match
        // subdomains too. Choosing by the stored flag preserves that behavior.
        if (hostOnly) {
            builder = builder.hostOnlyDomain(domain);
        } else {
            builder = builder.domain(domain);
        }

        builder = builder.path(path);

        if (secure) {
            builder = builder.secure();
        }
        if (httpOnly) {
            builder = builder.httpOnly();
        }

        clientCookie = builder.build();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Uses the wrapped cookie, so only instances made by the constructor can be written.
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        out.writeLong(cookie.expiresAt());
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
        out.writeBoolean(cookie.persistent());
    }

    public Cookie getCookie() {
        // The rebuilt cookie wins whenever one exists.
        Cookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }
}
