/*
 * Test helper: runs Debian's gradle, the host that loads the plugins, on a build folder with the
 * built plugin jar and the stand-ins of stubs/ at hand, and returns what the build printed. No
 * daemon: Gradle 4.4.1 cannot hand a changed environment to a running one on this Java.
 */
package chain.base.build.gradle.plugs.app

class GradleBuild {
    /** the buildscript classpath of a test build: the packed plugins and the stand-ins */
    static final String CLASSPATH = ['target/chain-app-plugins.jar', 'target/stubs', 'stubs']
            .collect { "'${new File(it).absolutePath}'" }.join(', ')

    /** runs gradle offline in dir; env entries override the environment, a null value unsets one */
    static String run(File dir, Map<String, String> env = [:], String... args) {
        def environment = (System.getenv() + env).findAll { it.value != null }.collect { "${it.key}=${it.value}" }
        def process = (['gradle', '--offline', '--no-daemon', '-p', dir.path] + args.toList()).execute(environment, dir)
        def out = new StringBuilder()
        process.waitForProcessOutput(out, out)
        assert process.exitValue() == 0: out
        return out.toString()
    }
}
