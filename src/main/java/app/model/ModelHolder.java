/*
 * BaseSheet that also implements EventListener and carries a mutable SettingsHolder.
 */
package app.model;

import events.EventListener;

import nodes.BaseSheet;

import settings.SettingsHolder;

public final class ModelHolder extends BaseSheet implements EventListener {
    public SettingsHolder holder;
}
