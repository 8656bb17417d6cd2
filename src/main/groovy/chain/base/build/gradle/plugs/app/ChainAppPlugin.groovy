/*
 * Registers a chainApp extension on the project it is applied to, hands each subproject without
 * its own AppInfoExt an AppSubExt built from that extension, and adds two tasks. The extension is
 * created at apply time, but the tasks look it up only when they run, so values set later in the
 * build script are the ones they see.
 */
package chain.base.build.gradle.plugs.app

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.logging.LogLevel

class ChainAppPlugin implements Plugin<Project> {

    def TAG = '[ChainAppPlugin]'
    def EXT_NAME = 'chainApp'

    @Override
    void apply(Project project) {
        project.logger.lifecycle("${TAG} apply to ${project.name}")

        def appExt = project.extensions.create(EXT_NAME, AppInfoExt, LogLevel.LIFECYCLE, null, null, null)
        // subprojects without their own app info get a view of the root one
        project.subprojects {
            // The closure runs against each subproject, so extensions, logger and name here belong
            // to that subproject, not the root, and an existing AppInfoExt is left in place.
            if (!extensions.findByType(AppInfoExt)) {
                logger.log(appExt.logLevel, "${TAG} app sub ${EXT_NAME} to ${name} : ${appExt}")
                extensions.add(EXT_NAME, new AppSubExt(appExt))
            }
        }

        def buildInfo = project.task(group: 'help', 'chainAppInfo')
        buildInfo.doLast {
            // The lookup by name happens at execution time, so the printed name and desc reflect
            // assignments made after apply.
            AppInfoExt chainApp = project.extensions.findByName(EXT_NAME)
            println '#############################'
            println "info.name : ${chainApp.name}"
            println "info.desc : ${chainApp.desc}"
            println '----------------------------'
            project.gradle.includedBuilds.each {
                println "included ${it}"
            }
            println '----------------------------'
            project.subprojects.each {
                println "subproject ${it.group}:${it.name}:${it.version}"
            }
            println '#############################'
        }

        project.task(group: 'chain app', 'chainBuildModules') {
            doLast {
                AppInfoExt chainApp = project.extensions.findByName(EXT_NAME)
                return chainApp
            }
        }
    }
}
