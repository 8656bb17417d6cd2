/*
 * Wraps a parent AppInfoExt and forwards every getter to it, so this object always reports the
 * parent's current values.
 */
package chain.base.build.gradle.plugs.app

import org.gradle.api.logging.LogLevel

class AppSubExt extends AppInfoExt {
    /**
     * Setters inherited from AppInfoExt still write this object's own fields, but the overridden
     * getters never read them.
     */
    private final AppInfoExt parent

    AppSubExt(AppInfoExt parent) {
        this.parent = parent
    }

    @Override
    String getName() {
        return parent.name
    }

    @Override
    String getShortName() {
        return parent.shortName
    }

    @Override
    String getDesc() {
        return parent.desc
    }

    @Override
    LogLevel getLogLevel() {
        return parent.logLevel
    }
}
