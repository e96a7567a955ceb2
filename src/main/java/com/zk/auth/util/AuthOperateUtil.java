package com.zk.auth.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.ApplicationContext;

import com.zk.common.util.ApplicationContextUtil;

/**
 * Helpers of the user module: which system modules are installed and the password digest of
 * the stored users.
 */
public final class AuthOperateUtil {

    private AuthOperateUtil() {
    }

    /**
     * Whether the system module with this code (e.g. "att", "park", "patrol") is installed: one
     * of its beans, named with the module code followed by a capital letter ("attPointBiz"), is
     * in the application context.
     */
    public static boolean isExistInSystemModule(String module) {
        if (StringUtils.isBlank(module)) {
            return false;
        }
        ApplicationContext context = ApplicationContextUtil.getContext();
        if (context == null) {
            return false;
        }
        for (String beanName : context.getBeanDefinitionNames()) {
            if (beanName.length() > module.length() && beanName.startsWith(module)
                    && Character.isUpperCase(beanName.charAt(module.length()))) {
                return true;
            }
        }
        return false;
    }

    /** Lower-case hex SHA-256 digest of a password, as stored in AuthUser.password. */
    public static String digestPassword(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
