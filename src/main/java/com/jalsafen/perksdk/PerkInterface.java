package com.jalsafen.perksdk;

/**
 * Handed in by the SDK's caller through trackEvent and kept in Utils.m_objPerkInterface.
 */
public interface PerkInterface {
}
