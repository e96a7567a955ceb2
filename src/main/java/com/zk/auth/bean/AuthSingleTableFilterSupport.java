package com.zk.auth.bean;

/**
 * Marks an entity whose rows are filtered for a user by the area name stored in its own table
 * (property areaName) rather than through a link to an area.
 */
public interface AuthSingleTableFilterSupport {
}
