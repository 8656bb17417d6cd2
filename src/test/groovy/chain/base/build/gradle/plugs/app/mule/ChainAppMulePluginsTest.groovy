/*
 * Runs the example build with an init script that prints the Mule settings, the app's coordinates
 * and its providedCompile dependencies once every project is evaluated. Tests then assert on that
 * output and on the files the domain and app tasks write. The example's build folders and a
 * temporary MULE_HOME are where the tasks write, and gradle() supplies the shared environment and
 * init script for every run.
 */
package chain.base.build.gradle.plugs.app.mule

import chain.base.build.gradle.plugs.app.GradleBuild
import java.util.zip.ZipFile
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** runs the example build, whose mule-domain subproject applies the domain plugin and chain-app the app side */
class ChainAppMulePluginsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    File example = new File('example').absoluteFile
    File muleHome
    File init

    @Before
    void setUp() {
        // A fresh MULE_HOME with empty domains and apps folders, for the deploy and undeploy tasks
        // to act on.
        muleHome = tmp.newFolder('mule')
        new File(muleHome, 'domains').mkdir()
        new File(muleHome, 'apps').mkdir()
        // prints what the plugins set once the example has been evaluated
        init = tmp.newFile('show.gradle')
        // Single quotes leave ${...} for Gradle to evaluate inside the build.
        init.text = '''gradle.projectsEvaluated {
            def mule = rootProject.project(':mule-domain').mule
            def app = rootProject.project(':mule-domain:chain-app')
            println "mule ${mule.version} ${mule.installPath} ${mule.domainName} ${mule.components.transports} ${mule.components.modules}"
            println "app ${app.group}:${app.name}:${app.version}"
            app.configurations.providedCompile.dependencies.each { println "provided ${it.group}:${it.name}:${it.version}" }
        }'''
    }

    String gradle(Map env, String... args) {
        // By default EAR_DEPLOY_DIR points at the temporary folder and MULE_HOME and MULE_VERSION
        // are unset, so the host's values cannot leak in. The caller's map is added last, so it
        // overrides these defaults.
        GradleBuild.run(example, [EAR_DEPLOY_DIR: tmp.root.path, MULE_HOME: null, MULE_VERSION: null] + env, (['-I', init.path] + args.toList()) as String[])
    }

    static List<String> entries(File zip) {
        // Collects the entry names and closes the zip before returning them.
        new ZipFile(zip).withCloseable { it.entries()*.name }
    }

    @Test
    void domainSettingsTakeMuleVersionAndMuleHomeElseTheMuleVersionProperty() {
        def out = gradle([MULE_VERSION: '4.1.0', MULE_HOME: muleHome.path], 'help')
        assert out.contains("mule 4.1.0 ${muleHome} chain-domain [quartz, email, jms, file, vm] [validation, jersey, http, cxf]")
        // With neither variable set, the version falls back to 3.9.0 and installPath stays null.
        assert gradle([:], 'help').contains('mule 3.9.0 null chain-domain')
    }

    @Test
    void domainZipHoldsUnpackedDomExtAtItsRootAndDomAppUnderApps() {
        def out = gradle([:], ':mule-domain:clean', ':mule-domain:domainZip')
        assert out.contains(':mule-domain:domainExtra')
        assert new File(example, 'mule-domain/build/domain-ext/mule-domain-config.properties').isFile()
        def zip = new File(example, 'mule-domain/build/distributions/mule-domain-2.0.zip')
        assert entries(zip).containsAll(['mule-domain-config.properties', 'apps/chain-app.properties'])
    }

    @Test
    void domainUndeployDeletesTheDomainAnchorAndIsSkippedWithoutOne() {
        def anchor = new File(muleHome, 'domains/chain-domain-anchor.txt')
        // An empty anchor file marks a deployed domain. The first undeploy must delete it, and
        // with nothing left the second run is expected to be skipped.
        anchor.text = ''
        gradle([MULE_HOME: muleHome.path], 'domainUndeploy')
        assert !anchor.exists()
        assert gradle([MULE_HOME: muleHome.path], 'domainUndeploy').contains(':mule-domain:domainUndeploy SKIPPED')
    }

    @Test
    void muleAppTakesDomainGroupAndVersionAndZipsExtAppsWithoutLibsTheDomainProvides() {
        def out = gradle([:], ':mule-domain:chain-app:clean', ':mule-domain:chain-app:mulezip')
        assert out.contains('app chain.example.mule:chain-app:2.0')
        // shared-1.0.jar must not be copied into app-ext, so the zip holds only libs the domain
        // does not provide.
        assert !new File(example, 'mule-domain/chain-app/build/app-ext/lib/shared-1.0.jar').exists()
        def zip = new File(example, 'mule-domain/chain-app/build/distributions/chain-app.zip')
        assert entries(zip).containsAll(['ext-flow.properties', 'lib/own-1.0.jar'])
        assert !entries(zip).contains('lib/shared-1.0.jar')
    }

    @Test
    void deployLocallyRunsAfterMuleUndeployAndCopiesTheAppZipIntoMuleHomeApps() {
        def anchor = new File(muleHome, 'apps/chain-app-anchor.txt')
        anchor.text = ''
        def out = gradle([MULE_HOME: muleHome.path], 'deployLocally')
        assert !anchor.exists()
        // Task order is read from where each task name first appears in the output.
        assert out.indexOf(':mule-domain:chain-app:muleUndeploy') < out.indexOf(':mule-domain:chain-app:deployLocally')
        assert new File(muleHome, 'apps/chain-app.zip').isFile()
        // These lines come from the init script's providedCompile listing.
        ['org.slf4j:slf4j-api:1.7.25', 'javax:javaee-api:7.0', 'org.codehaus.jackson:jackson-mapper-asl:1.9.13', 'javax.activation:activation:1.1'].each {
            assert out.contains("provided ${it}")
        }
        assert gradle([MULE_HOME: muleHome.path], 'muleUndeploy').contains(':mule-domain:chain-app:muleUndeploy SKIPPED')
    }
}
