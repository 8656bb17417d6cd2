/*
 * Stand-in for the inc.chaos.build.gradle.explode Gradle plugin, which no registry serves. The chain
 * plugins only apply it by id, so it registers under that id and adds nothing.
 */
package stubs.explode

import org.gradle.api.Plugin
import org.gradle.api.Project

class ExplodeStubPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
    }
}
