/*
 * Base for plugins that look up the shared application info extension, registered under a fixed
 * name, from the project.
 */
package chain.base.build.gradle.plugs.app

import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * 应用插件的基类，按扩展名查找应用的基础信息
 */
abstract class AbstractChainAppPlugin implements Plugin<Project> {
    def EXT_NAME = "chainApp"

    protected AppInfoExt findAppInfo(Project project) {
        // getByName fails if no extension with this name was registered.
        return project.extensions.getByName(EXT_NAME)
    }
}
