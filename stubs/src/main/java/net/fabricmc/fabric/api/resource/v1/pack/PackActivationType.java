// Stand-in for Fabric's PackActivationType.
package net.fabricmc.fabric.api.resource.v1.pack;

/**
 * Only one of Fabric's three activation types.
 */
public enum PackActivationType { ALWAYS_ENABLED }
