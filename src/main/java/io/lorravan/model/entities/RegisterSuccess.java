/*
 * Immutable value object carrying the results of a registration: the login, password, domain,
 * spaces flag, language and redirect URL. All are set once through the constructor and read back
 * through getters.
 */
package io.lorravan.model.entities;

public class RegisterSuccess {

    private String login;
    private String password;
    private String domain;
    private Boolean spaces;
    private String lang;
    private String redirect_url;

    /**
     * spaces is a boxed Boolean and may be null; no argument is checked here.
     */
    public RegisterSuccess(String login, String password, String domain, Boolean spaces, String lang, String redirectUrl) {
        this.login = login;
        this.password = password;
        this.domain = domain;
        this.spaces = spaces;
        this.lang = lang;
        this.redirect_url = redirectUrl;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    public Boolean getSpaces() {
        return spaces;
    }

    public String getLang() {
        return lang;
    }

    public String getRedirectUrl() {
        return redirect_url;
    }
}
