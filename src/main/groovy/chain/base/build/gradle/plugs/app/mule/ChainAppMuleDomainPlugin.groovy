/*
 * Configures a Gradle project as a Mule domain by applying the Mule domain plugin, adding the
 * domExt and domApp configurations, setting the Mule runtime and component lists, and then wiring
 * the domain tasks. Archives in domExt are unpacked by domainExtra and packed at the root of the
 * domain zip, while domApp files go under apps. Every subproject gets the module and explode
 * plugins.
 */
package chain.base.build.gradle.plugs.app.mule

import chain.base.build.gradle.plugs.app.AbstractChainAppPlugin
import org.gradle.api.Project
import org.gradle.api.tasks.Copy

/**
 * Mule Domain Plugin
 */
class ChainAppMuleDomainPlugin extends AbstractChainAppPlugin {

  def TAG = "[ChainAppMuleDomainPlugin]"  
  def EXT_NAME = "chainMuleDomain"

  void apply(Project project) {

    // Must come first, because the domainZip task and muleConvention used later come from this
    // plugin.
    project.plugins.apply('com.mulesoft.mule-domain')

    project.configurations.create('domExt')
    project.configurations.create('domApp')

    initMule(project)
    initMuleDomain(project)

    project.subprojects {
      apply plugin: ChainAppMuleModulePlugin
      apply plugin: 'inc.chaos.build.gradle.explode'
    }
  }

  protected void initMuleDomain(Project project) {
    // unpacks every domExt archive into build/domain-ext
    project.task('domainExtra', group: 'mule esb', type: Copy) {
      destinationDir = project.file("${project.buildDir}/domain-ext")
      outputs.dir destinationDir
      dependsOn += [project.configurations.domExt]
      // Deferred until evaluation ends so that archives the build script adds to domExt are
      // included.
      project.afterEvaluate {
        project.configurations.domExt.each {
          project.logger.lifecycle("${TAG} extDoms ${it} ==> ${destinationDir}")
          from project.zipTree(project.file("${it}"))
        }
      }
    }

    project.domainZip {
      includeEmptyDirs = false
      group = 'build'
      preserveFileTimestamps = false
      reproducibleFileOrder = true
      // When a path repeats, for example the same file in two domExt archives, only the first copy
      // is kept.
      duplicatesStrategy = 'exclude'
      from(project.tasks.domainExtra)

      into('apps') {
        from(project.configurations.domApp)
      }
    }

    // add the domainExtra output as an additional path of the mule convention
    def convention = project.convention.getByName('muleConvention')
    convention.additionalPaths += [project.tasks.domainExtra]

    project.task('domainUndeploy', group: 'mule esb') {
      // only enabled while the domain's anchor file exists
      project.afterEvaluate {
        ext.anchor = project.file("${project.mule.installPath}/domains/${project.mule.domainName}-anchor.txt")
        // Resolved after evaluation so installPath and domainName reflect the build script;
        // without the anchor file the task is skipped.
        enabled(anchor.exists())
      }
      doLast {
        anchor.delete()
      }
    }

  }

  protected void initMule(Project project) {
    project.mule {
      muleEnterprise = false
      // local mule server settings
      if (System.getenv('MULE_VERSION')) {
        version = System.getenv('MULE_VERSION')
      } else {
        version = "${project.muleVersion}"
      }
      if (System.getenv('MULE_HOME')) {
        installPath = System.getenv('MULE_HOME')
      }

      domainName = 'chain-domain'
    }

    project.mule.components {
      transports -= ['jdbc', 'http']
      transports += ['quartz', 'email', 'jms', 'file', 'vm']

      modules += ['validation', 'jersey', 'http', 'cxf']
      modules -= ['db', 'sxc', 'management', 'jmx']
    }

  }
}
