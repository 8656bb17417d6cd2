/*
 * Configures a Gradle subproject that builds a Mule application. It copies group and version from
 * the parent and unpacks every archive in the extApps configuration into build/app-ext. While
 * unpacking, it drops lib entries whose file name matches a file in the parent's compile
 * configuration. The resulting directory is added to the mule convention paths and packed into the
 * mule zip. Several steps run in afterEvaluate because they read dependencies, parent settings and
 * version properties that only exist once the build script has run.
 */
package chain.base.build.gradle.plugs.app.mule

import chain.base.build.gradle.plugs.app.AbstractChainAppPlugin

import org.gradle.api.Project
import org.gradle.api.file.FileCopyDetails
import org.gradle.api.tasks.Copy

/**
 * chain plugin configures child build for mule application.
 * configured:
 * - project properties: version & group
 * - adds all extApps dependencies (other mule applications)
 * - packs the mule application together with the unpacked extApps into the mule zip.
 */
class ChainAppMuleModulePlugin extends AbstractChainAppPlugin {

    def TAG = '[ChainAppMuleModulePlugin]'
    def EXT_NAME = 'chainMuleModule'

    @Override
    void apply(Project project) {

        // Requires a parent project; applied to the root, project.parent is null and this line
        // fails.
        project.group = project.parent.group
        project.version = project.parent.version

        project.configurations {
            extApps
        }

        project.task('muleExtra', group: 'mule esb', type: Copy) {
            destinationDir = project.file("${project.buildDir}/app-ext")
            outputs.dir destinationDir
            // Depending on the configuration makes Gradle build the extApps archives before the
            // copy reads them.
            dependsOn += [project.configurations.extApps]

            project.afterEvaluate {

                // Each resolved extApps file is unpacked as a zip tree, so every dependency must
                // be a zip archive.
                project.configurations.extApps.each {
                    logger.lifecycle "${TAG} ${name} ${it} extApps => ${destinationDir}"
                    from project.zipTree(project.file("${it}"))
                    // skip libs already provided by the parent's compile configuration
                    eachFile { FileCopyDetails fcp ->
                        def cfgCompile = project.parent.configurations.getByName('compile')
                        // Matching is by file name only: lib/foo-1.0.jar is dropped if the parent
                        // has foo-1.0.jar, but foo-1.1.jar is kept.
                        if (fcp.path.startsWith('lib')) {
                            def found = cfgCompile.files.find { f -> f.name == fcp.name }
                            if (found != null) {
                                project.logger.lifecycle "${TAG} ${name} ${fcp.name} exclude provided by domain"
                                fcp.exclude()
                            }
                        }
                    }
                }
            }

        }
        // muleExtra must already exist here because its destinationDir is read directly.
        project.convention.getByName('muleConvention').additionalPaths += [project.muleExtra.destinationDir]

        project.mulezip {
            baseName = project.name
            archiveName = "${baseName}.zip"
            includeEmptyDirs = false
            preserveFileTimestamps = false
            reproducibleFileOrder = true
            // With exclude, the first file copied to a path wins and later duplicates are skipped.
            duplicatesStrategy = 'exclude'
            from project.tasks.muleExtra
        }

        project.task('muleUndeploy', group: 'mule esb') {
            project.afterEvaluate {
                ext.anchor = project.file("${project.parent.mule.installPath}/apps/${project.mulezip.baseName}-anchor.txt")
                // The task is skipped when no anchor file exists in the install directory.
                enabled anchor.exists()
            }
            doLast {
                anchor.delete()
            }
        }

        project.afterEvaluate {
            project.tasks.deployLocally {
                // Runs muleUndeploy first, which deletes the old anchor before the new zip is
                // copied.
                dependsOn += [project.muleUndeploy]
                from project.tasks.mulezip.archivePath
            }

            project.dependencies {
                providedCompile 'javax.activation:activation:1.1'
                // slf4jVersion, jeeVersion and jacksonVersion must be defined as project
                // properties, or evaluation fails.
                providedCompile "org.slf4j:slf4j-api:${project.slf4jVersion}"
                providedCompile "javax:javaee-api:${project.jeeVersion}"
                providedCompile 'javax.mail:mail:1.4.4'
                providedCompile 'javax.servlet:servlet-api:2.5'
                providedCompile 'org.mule.modules:mule-module-xml'
                providedCompile 'javax.annotation:jsr250-api:1.0'
                providedCompile 'org.yaml:snakeyaml:1.+'
                providedCompile 'commons-io:commons-io:2.+'
                providedCompile "org.codehaus.jackson:jackson-mapper-asl:${project.jacksonVersion}"
            }
        }
    }

}
