package com.sylavik.games.sdk.data;

import java.util.Objects;

/**
 * Plain account holder. Equality and hashing look only at avatar and nickname.
 */
public class AccountInfo{
    public String userId;
    public String nickname;
    public String avatar;
    public String phone;
    public String email;
    public int type = 3;
    public String token;
    public boolean verified;
    public int status;

    public String getToken() {
        return token;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        AccountInfo that = (AccountInfo) obj;
        // userId, token and the other fields don't take part, so two accounts with the same avatar
        // and nickname are equal.
        return Objects.equals(that.avatar, this.avatar) && Objects.equals(that.nickname, this.nickname);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, e.g. avatar "a" and nickname "b" hash as "ab".
        return (avatar + nickname).hashCode();
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getStatus() {
        return status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
