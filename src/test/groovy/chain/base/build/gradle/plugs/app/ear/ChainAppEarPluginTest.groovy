/*
 * Runs the repository's example build and checks the EAR it produces and where chainEarDeploy puts
 * it. Each run gets a temporary deploy folder through the environment, so nothing lands outside
 * the test.
 */
package chain.base.build.gradle.plugs.app.ear

import chain.base.build.gradle.plugs.app.GradleBuild
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** runs the example build, whose ear subproject applies the EAR plugin */
class ChainAppEarPluginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    /**
     * The path is resolved against the working directory, so the tests must run from the project
     * root.
     */
    File example = new File('example').absoluteFile
    File ear = new File(example, 'ear/build/libs/chain-example.ear')

    @Test
    void earIsNamedFromChainAppAndTakesParentGroupAndVersion() {
        // Cleaning first makes the isFile check prove that this run built the EAR.
        def out = GradleBuild.run(example, [EAR_DEPLOY_DIR: tmp.root.path], ':ear:clean', ':ear:ear', 'chainAppInfo')
        assert ear.isFile()
        assert out.contains('subproject chain.example:ear:1.0')
    }

    @Test
    void chainEarDeployCopiesTheBuiltEarIntoEarDeployDirElseWildflyDeployments() {
        def dir = tmp.newFolder('deploy')
        def out = GradleBuild.run(example, [EAR_DEPLOY_DIR: dir.path, WILDFLY_HOME: tmp.root.path], 'chainEarDeploy')
        assert new File(dir, ear.name).bytes == ear.bytes
        assert out.contains("[ChainAppEarPlugin] chainEarDeploy ${ear} => ${dir}")

        // A null value unsets EAR_DEPLOY_DIR, so the deploy falls back to WILDFLY_HOME, here the
        // temporary root, under standalone/deployments.
        GradleBuild.run(example, [EAR_DEPLOY_DIR: null, WILDFLY_HOME: tmp.root.path], 'chainEarDeploy')
        assert new File(tmp.root, "standalone/deployments/${ear.name}").isFile()
    }
}
