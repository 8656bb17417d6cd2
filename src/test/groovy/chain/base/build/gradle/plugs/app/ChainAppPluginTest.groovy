/*
 * Checks the chain app plugin through real Gradle runs. Before each test, a multi-project build is
 * written into a temporary folder. It has subprojects sub and own and an included build inc, and
 * its root applies the plugin and sets chainApp. Each test runs tasks through GradleBuild.run and
 * checks what the build printed.
 */
package chain.base.build.gradle.plugs.app

import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ChainAppPluginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    File root

    @Before
    void writeBuild() {
        root = tmp.root
        new File(root, 'inc').mkdirs()
        // inc needs its own settings file so that includeBuild accepts the folder as a build.
        new File(root, 'inc/settings.gradle').text = "rootProject.name = 'inc'"
        new File(root, 'settings.gradle').text = "include 'sub', 'own'\nincludeBuild 'inc'"
        // The GString fills in the plugin classpath now, while the escaped \${...} parts are left
        // for Gradle to evaluate. The later chainApp.desc assignment replaces 'first', so every
        // test expects D1.
        new File(root, 'build.gradle').text = """
            buildscript { dependencies { classpath files(${GradleBuild.CLASSPATH}) } }
            project(':own').extensions.create('ownInfo', chain.base.build.gradle.plugs.app.AppInfoExt)
            apply plugin: 'chain.base.build.gradle.plugs.app'
            chainApp { name = 'N1'; shortName = 's1'; desc = 'first'; logLevel = LogLevel.QUIET }
            chainApp.desc = 'D1'
            subprojects { group = 'g'; version = '2' }
            task show { doLast {
                def sub = project(':sub').chainApp
                println "sub \${sub.class.simpleName} \${sub.name} \${sub.shortName} \${sub.desc} \${sub.logLevel}"
                println "own \${project(':own').extensions.findByName('chainApp')}"
            } }
        """
    }

    @Test
    void subprojectsWithoutAppInfoReportTheRootChainApp() {
        def out = GradleBuild.run(root, 'show')
        // sub gets an AppSubExt echoing the root's values, while own, which carries an ownInfo
        // extension, is expected to have no chainApp.
        assert out.contains('sub AppSubExt N1 s1 D1 QUIET')
        assert out.contains('own null')
    }

    @Test
    void chainAppInfoPrintsInfoIncludedBuildsAndSubprojects() {
        def out = GradleBuild.run(root, 'chainAppInfo')
        assert out.contains('info.name : N1\ninfo.desc : D1')
        assert out.contains('included includedBuild[inc]')
        // The coordinates come from the subprojects block, group g and version 2, with own listed
        // before sub.
        assert out.contains('subproject g:own:2\nsubproject g:sub:2')
    }

    @Test
    void chainBuildModulesRunsInTheChainAppGroup() {
        def out = GradleBuild.run(root, 'chainBuildModules', 'tasks')
        assert out.contains(':chainBuildModules')
        // The tasks report must list chainBuildModules under its group heading.
        assert out.contains('Chain app tasks\n---------------\nchainBuildModules')
    }
}
