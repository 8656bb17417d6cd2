/*
 * Sets up a subproject to build an EAR and copy it into a deployment directory. It takes group and
 * version from the parent, applies the ear and explode plugins, and picks the deploy directory
 * from environment variables. After evaluation it renames the archive from the app info, and
 * registers a copy task that runs after ear.
 */
package chain.base.build.gradle.plugs.app.ear

import chain.base.build.gradle.plugs.app.AbstractChainAppPlugin
import org.gradle.api.Project
import org.gradle.api.tasks.Copy

class ChainAppEarPlugin extends AbstractChainAppPlugin {

    def TAG = '[ChainAppEarPlugin]'

    @Override
    void apply(Project project) {
        // 从 project 的 parent 继承一些属性
        project.group = project.parent.group
        // The parent project must exist, or these reads fail.
        project.version = project.parent.version

        // 加载一些需要的插件
        project.apply plugin: 'ear'
        project.apply plugin: 'inc.chaos.build.gradle.explode'

        // 设置部署路径
        if (System.getenv('EAR_DEPLOY_DIR')) {
            project.ext.earDeployDir = project.file(System.getenv('EAR_DEPLOY_DIR'))
        } else if (System.getenv('WILDFLY_HOME')) {
            project.ext.earDeployDir = project.file("${System.getenv('WILDFLY_HOME')}/standalone/deployments")
        } else {
            project.ext.earDeployDir = project.file('D://server/wildfly-13.0.0.Final/standalone/deployments')
        }

        // Deferred until the build script has run, so settings made there are in place.
        project.afterEvaluate {
            def earTask = project.tasks.ear

            def appExt = findAppInfo(project)
            if (appExt) {
                earTask.baseName = appExt.shortName
                earTask.archiveName = "${earTask.baseName}.ear"
            }
        }

        project.task('chainEarDeploy', group: 'chain app', type: Copy, dependsOn: 'ear') {
            // The deploy directory is set earlier in apply, so it exists when this closure reads
            // it.
            destinationDir = project.ext.earDeployDir
            // read when the copy runs, after afterEvaluate has renamed the ear
            def archivePath = { project.tasks.ear.archivePath }
            from archivePath
            doLast {
                println "${TAG} ${name} ${archivePath()} => ${destinationDir}"
            }
        }
    }

}
