/*
 * Hashes a string's UTF-8 bytes with Guava's MD5 and returns the digest as lowercase hex.
 */
package com.atlassian.id.avatar.plugin;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

final class Md5Util
{
    static String md5Hex(final String value)
    {
        return Hashing.md5().hashString(value, StandardCharsets.UTF_8).toString();
    }
}
