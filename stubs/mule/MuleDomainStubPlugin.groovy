/*
 * Stand-in for the com.mulesoft.mule-domain Gradle plugin, which no registry serves. It holds only
 * what the chain Mule plugins call: on the domain the mule extension, muleConvention, the domainZip
 * task and the compile configuration; on each subproject the Mule app side: its own muleConvention,
 * mulezip, deployLocally into the domain's installPath/apps, and providedCompile.
 */
package stubs.mule

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.Copy
import org.gradle.api.tasks.bundling.Zip

class MuleDomainStubPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        project.apply plugin: 'java'
        project.extensions.create('mule', MuleExtension)
        project.extensions.create('muleConvention', MuleConvention)
        project.task('domainZip', type: Zip)

        project.subprojects { Project app ->
            app.apply plugin: 'java'
            app.configurations.create('providedCompile')
            app.extensions.create('muleConvention', MuleConvention)
            app.task('mulezip', type: Zip)
            app.task('deployLocally', type: Copy, dependsOn: 'mulezip') {
                into { "${project.mule.installPath}/apps" }
            }
        }
    }
}

class MuleExtension {
    boolean muleEnterprise
    String version
    String installPath
    String domainName
    MuleComponents components = new MuleComponents()

    void components(Closure closure) {
        components.with(closure)
    }
}

class MuleComponents {
    List<String> transports = ['http', 'jdbc']
    List<String> modules = ['db', 'jmx']
}

class MuleConvention {
    List additionalPaths = []
}
