/*
 * Keeps one lazily created, process-wide Jedis connection pool and offers one Redis command per
 * method for strings, hashes, lists and keys. getInstance builds the pool once from the properties
 * read through PropertiesUtil. Each command method borrows a connection in try-with-resources,
 * runs a single command and hands the connection back to the pool when the block ends, also when
 * the command throws. getJson and setJson store JSON objects as their text through get and set.
 * destroy closes the pool.
 */
package com.zk.common.util;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

/**
 * The Redis cache shared with the device communication service: a Jedis pool on the settings
 * "redis.host", "redis.port" (and "redis.password", "redis.database" when set), with the
 * string, hash, list and key operations the modules use.
 */
public final class Redis {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile Redis instance;

    private final JedisPool pool;

    private Redis() {
        // A missing or empty host falls back to the local machine.
        String host = StringUtils.defaultIfEmpty(PropertiesUtil.getValue("redis.host"), "127.0.0.1");
        String port = PropertiesUtil.getValue("redis.port");
        String password = PropertiesUtil.getValue("redis.password");
        String database = PropertiesUtil.getValue("redis.database");
        JedisPoolConfig config = new JedisPoolConfig();
        // At most 64 connections in total and 16 kept idle; test on borrow checks each connection
        // before it is handed out, so a dropped one is not given to a caller.
        config.setMaxTotal(64);
        config.setMaxIdle(16);
        config.setTestOnBorrow(true);
        // Blank port, password or database fall back to the Jedis defaults (port 6379, no
        // password, database 0). A non-numeric port or database makes parseInt throw, so
        // getInstance fails, instance stays null and the next call tries again.
        pool = new JedisPool(config, host, StringUtils.isBlank(port) ? Protocol.DEFAULT_PORT : Integer.parseInt(port),
                Protocol.DEFAULT_TIMEOUT, StringUtils.isBlank(password) ? null : password,
                StringUtils.isBlank(database) ? Protocol.DEFAULT_DATABASE : Integer.parseInt(database));
    }

    /**
     * Only the first caller pays for the lock; later calls read the volatile field without
     * locking.
     */
    public static Redis getInstance() {
        if (instance == null) {
            synchronized (Redis.class) {
                if (instance == null) {
                    instance = new Redis();
                }
            }
        }
        return instance;
    }

    public String get(String key) {
        // Closing the borrowed Jedis at the end of the block returns it to the pool rather than
        // closing the socket.
        try (Jedis jedis = pool.getResource()) {
            return jedis.get(key);
        }
    }

    public String set(String key, String value) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.set(key, value);
        }
    }

    /** Stores a value that expires after the given seconds. */
    public String set(String key, String value, int seconds) {
        // setex takes the seconds before the value, unlike this method's own parameter order.
        try (Jedis jedis = pool.getResource()) {
            return jedis.setex(key, seconds, value);
        }
    }

    /** The JSON object stored under the key, or null. */
    public JSONObject getJson(String key) {
        // A missing key gives null; text that is not a JSON object raises IllegalStateException
        // naming the key.
        String value = get(key);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            throw new IllegalStateException("Redis key " + key + " holds no JSON object", e);
        }
    }

    public String setJson(String key, JSONObject json) {
        return set(key, json.toString());
    }

    public Long del(String... keys) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.del(keys);
        }
    }

    public boolean exists(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.exists(key);
        }
    }

    public Long expire(String key, int seconds) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.expire(key, seconds);
        }
    }

    public Long ttl(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.ttl(key);
        }
    }

    public Set<String> keys(String pattern) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.keys(pattern);
        }
    }

    /**
     * Redis counts a missing key as 0, so the first call returns 1.
     */
    public Long incr(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.incr(key);
        }
    }

    public String hget(String key, String field) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.hget(key, field);
        }
    }

    public Long hset(String key, String field, String value) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.hset(key, field, value);
        }
    }

    public String hmset(String key, Map<String, String> values) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.hmset(key, values);
        }
    }

    public Map<String, String> hgetAll(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.hgetAll(key);
        }
    }

    public Long hdel(String key, String... fields) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.hdel(key, fields);
        }
    }

    public boolean hexists(String key, String field) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.hexists(key, field);
        }
    }

    public Long lpush(String key, String... values) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.lpush(key, values);
        }
    }

    public Long rpush(String key, String... values) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.rpush(key, values);
        }
    }

    public String lpop(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.lpop(key);
        }
    }

    public String rpop(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.rpop(key);
        }
    }

    public List<String> lrange(String key, long start, long end) {
        try (Jedis jedis = pool.getResource()) {
            // Both ends are inclusive and negative indexes count from the tail, so 0 and -1 return
            // the whole list.
            return jedis.lrange(key, start, end);
        }
    }

    public Long llen(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.llen(key);
        }
    }

    /** Closes the pool. */
    public void destroy() {
        pool.close();
    }
}
