/*
 * Plain Groovy bean holding the application's log level, name, short name and description.
 */
package chain.base.build.gradle.plugs.app

import org.gradle.api.logging.LogLevel

class AppInfoExt {
    /**
     * Kept when the no-argument constructor is used and Gradle fills the other properties later.
     */
    LogLevel logLevel = LogLevel.LIFECYCLE
    String name
    String shortName
    String desc

    AppInfoExt() {
    }

    AppInfoExt(LogLevel logLevel, String name, String shortName, String desc) {
        this.logLevel = logLevel
        this.name = name
        this.shortName = shortName
        this.desc = desc
    }
}
