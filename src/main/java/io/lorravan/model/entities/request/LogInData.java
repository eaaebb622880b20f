/*
 * Immutable bundle of the four log-in values: email, password, and the sub-domain and domain that
 * make up the user's host. Values are stored as given; nothing is checked or combined.
 */
package io.lorravan.model.entities.request;

public class LogInData {

    private final String email;
    private final String password;
    private final String subDomain;
    private final String domain;

    public LogInData(String email, String password, String subDomain, String domain) {
        this.email = email;
        this.password = password;
        this.subDomain = subDomain;
        this.domain = domain;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getDomain() {
        return domain;
    }
}
