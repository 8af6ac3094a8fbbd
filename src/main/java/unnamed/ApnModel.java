/*
 * Declares a per-slot lookup in the device's APN table, where ApnEntry serves both as the search
 * pattern and as each result row. Its shorter constructors chain down to the ten-argument one and
 * fill the trailing fields they omit with null.
 */
package unnamed;

import java.util.List;

/**
 * The device's APN table.
 */
public interface ApnModel {

    /** The entries matching the pattern's non-null fields. */
    List queryConnections(int slot, ApnEntry pattern);

    /** One APN. isDefault() and isPublic() both give the second constructor argument. */
    class ApnEntry {
        private String name;
        private Boolean defaultEntry;
        private Boolean active;
        private Integer authType;
        private String apn;
        private String realm;
        private String username;
        private String password;
        private String proxyHost;
        private Integer proxyPort;

        /**
         * Leaves every field null. Only name and active have setters, so the other fields stay
         * null for an entry built this way.
         */
        public ApnEntry() {
        }

        /**
         * Copies all ten fields of other. Passing null throws NullPointerException, because
         * other's fields are read directly.
         */
        public ApnEntry(ApnEntry other) {
            this(other.name, other.defaultEntry, other.active, other.authType, other.apn, other.realm,
                    other.username, other.password, other.proxyHost, other.proxyPort);
        }

        /**
         * With this form, username, password, proxy host and proxy port stay null.
         */
        public ApnEntry(String name, Boolean defaultEntry, Boolean active, Integer authType, String apn, String realm) {
            this(name, defaultEntry, active, authType, apn, realm, null, null);
        }

        /**
         * With this form, only proxy host and proxy port stay null.
         */
        public ApnEntry(String name, Boolean defaultEntry, Boolean active, Integer authType, String apn, String realm,
                        String username, String password) {
            this(name, defaultEntry, active, authType, apn, realm, username, password, null, null);
        }

        /**
         * This is the one constructor that assigns the fields; every other constructor chains
         * here.
         */
        public ApnEntry(String name, Boolean defaultEntry, Boolean active, Integer authType, String apn, String realm,
                        String username, String password, String proxyHost, Integer proxyPort) {
            this.name = name;
            this.defaultEntry = defaultEntry;
            this.active = active;
            this.authType = authType;
            this.apn = apn;
            this.realm = realm;
            this.username = username;
            this.password = password;
            this.proxyHost = proxyHost;
            this.proxyPort = proxyPort;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Boolean isDefault() {
            return defaultEntry;
        }

        public Boolean isPublic() {
            return defaultEntry;
        }

        /**
         * May return null, so unboxing the result in a condition throws NullPointerException.
         */
        public Boolean getActive() {
            return active;
        }

        public void setActive(Boolean active) {
            this.active = active;
        }

        public Integer getAuthType() {
            return authType;
        }

        public String getApn() {
            return apn;
        }

        public String getRealm() {
            return realm;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getProxyHost() {
            return proxyHost;
        }

        /**
         * Null when the entry was built without proxy data, for example by the six- or
         * eight-argument constructor.
         */
        public Integer getProxyPort() {
            return proxyPort;
        }
    }
}
