/*
 * JFinal startup configuration. During startup, configConstant loads myconfig.properties and
 * starts Spring, and configRoute and configPlugin register each class under com.soltevan that
 * carries @ControllerBind or @TableBind. AuthInterceptor is installed for all actions, and three
 * handlers run in front of the controllers. After start the approval process is deployed and
 * Quartz is started, and before stop Quartz and Spring are shut down. initConsole repeats the
 * settings, Spring and database steps outside a container.
 */
package com.soltevan.platform.config;

import com.jfinal.config.Constants;
import com.jfinal.config.Handlers;
import com.jfinal.config.Interceptors;
import com.jfinal.config.JFinalConfig;
import com.jfinal.config.Plugins;
import com.jfinal.config.Routes;
import com.jfinal.core.Controller;
import com.jfinal.ext.handler.ContextPathHandler;
import com.jfinal.ext.handler.UrlSkipHandler;
import com.jfinal.kit.PropKit;
import com.jfinal.plugin.IPlugin;
import com.jfinal.plugin.activerecord.ActiveRecordPlugin;
import com.jfinal.plugin.activerecord.CaseInsensitiveContainerFactory;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.dialect.MysqlDialect;
import com.jfinal.plugin.druid.DruidPlugin;
import com.jfinal.plugin.ehcache.EhCachePlugin;
import com.jfinal.template.Engine;
import com.soltevan.cms.tamper.TamperPlugin;
import com.soltevan.cms.template.SitePageHandler;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.core.tablebind.TableBind;
import com.soltevan.interceptor.AuthInterceptor;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.ProcessEngine;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * 系统启动配置：myconfig.properties、Spring 上下文、@ControllerBind 路由、@TableBind 模型映射、全局权限拦截、
 * 审批流程的部署与 Quartz
 */
@SuppressWarnings("unchecked")
public class MyConfig extends JFinalConfig {

	/**
	 * Static so that initConsole and web startup share one context. startSpring creates a new
	 * context only when none exists or the existing one is no longer active.
	 */
	private static ClassPathXmlApplicationContext springContext;

	private Scheduler scheduler;

	@Override
	public void configConstant(Constants me) {
		loadSettings();
		me.setDevMode(getPropertyToBoolean("devMode", false));
		me.setEncoding("UTF-8");
		// Spring is started during configConstant, so its beans exist before routes, plugins and
		// handlers are set up.
		startSpring();
	}

	@Override
	public void configRoute(Routes me) {
		for (Class<?> cls : scan(ControllerBind.class)) {
			ControllerBind bind = cls.getAnnotation(ControllerBind.class);
			// With an empty viewPath, JFinal uses the controller key as the view path.
			if (bind.viewPath().isEmpty()) {
				me.add(bind.controllerKey(), (Class<? extends Controller>) cls);
			} else {
				me.add(bind.controllerKey(), (Class<? extends Controller>) cls, bind.viewPath());
			}
		}
	}

	@Override
	public void configEngine(Engine me) {
	}

	@Override
	public void configPlugin(Plugins me) {
		configDatabase(me);
		me.add(new TamperPlugin());
	}

	/** 数据库、@TableBind 模型映射与缓存 */
	private void configDatabase(Plugins me) {
		// The connection settings come from myconfig.properties.
		DruidPlugin druid = new DruidPlugin(getProperty("jdbcUrl"), getProperty("user"), getProperty("password"),
				"org.mariadb.jdbc.Driver");
		ActiveRecordPlugin arp = new ActiveRecordPlugin(druid);
		// Column names become case-insensitive, so getStr("keyid") and getStr("KeyID") read the
		// same attribute.
		arp.setContainerFactory(new CaseInsensitiveContainerFactory());
		arp.setDialect(new MysqlDialect());
		for (Class<?> cls : scan(TableBind.class)) {
			TableBind bind = cls.getAnnotation(TableBind.class);
			arp.addMapping(bind.tableName(), bind.pkName(), (Class<? extends Model<?>>) cls);
		}
		// The connection pool is added before ActiveRecord, which needs the pool's data source
		// when the plugins start in this order.
		me.add(druid).add(arp).add(new EhCachePlugin());
	}

	@Override
	public void configInterceptor(Interceptors me) {
		me.add(new AuthInterceptor());
	}

	@Override
	public void configHandler(Handlers me) {
		// Handlers run in this order: the context path is exposed as the request attribute ctx,
		// /ws/ requests are left to the servlet container, and SitePageHandler gets the rest.
		me.add(new ContextPathHandler("ctx"));
		me.add(new UrlSkipHandler("^/ws/.*", false));
		me.add(new SitePageHandler());
	}

	@Override
	public void afterJFinalStart() {
		ProcessEngine engine = (ProcessEngine) springContext.getBean("processEngine");
		// enableDuplicateFiltering skips a new deployment when the same resource is already
		// deployed under this name, so restarts do not pile up versions.
		engine.getRepositoryService().createDeployment().name("infoApproval").enableDuplicateFiltering()
				.addClasspathResource("processes/infoApproval.bpmn20.xml").deploy();
		try {
			// StdSchedulerFactory reads quartz.properties from the classpath when the file is
			// present.
			scheduler = StdSchedulerFactory.getDefaultScheduler();
			scheduler.start();
		} catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void beforeJFinalStop() {
		try {
			// Quartz is stopped before the Spring context closes.
			scheduler.shutdown();
		} catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
		springContext.close();
	}

	/** 在容器之外(控制台 main 方法)启动数据库映射与 Spring 上下文 */
	public void initConsole() {
		loadSettings();
		startSpring();
		Plugins plugins = new Plugins();
		configDatabase(plugins);
		// The plugins are started in the order they were added, connection pool first, as JFinal
		// would do at startup.
		for (IPlugin plugin : plugins.getPluginList()) {
			plugin.start();
		}
	}

	/** PropKit 首个加载的也是本文件，PropKit.get 即读取它 */
	private void loadSettings() {
		PropKit.use("myconfig.properties");
		loadPropertyFile("myconfig.properties");
	}

	private static synchronized void startSpring() {
		// The method is synchronized and guarded, so repeated calls reuse an active context and
		// only an absent or closed one is replaced.
		if (springContext == null || !springContext.isActive()) {
			springContext = new ClassPathXmlApplicationContext("applicationContext.xml");
		}
	}

	private static List<Class<?>> scan(Class<? extends Annotation> annotation) {
		// false turns off the default @Component filters, so only the given annotation selects
		// classes.
		ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
		provider.addIncludeFilter(new AnnotationTypeFilter(annotation));
		List<Class<?>> list = new ArrayList<>();
		for (BeanDefinition bd : provider.findCandidateComponents("com.soltevan")) {
			// Classes are loaded with this class's own class loader.
			list.add(ClassUtils.resolveClassName(bd.getBeanClassName(), MyConfig.class.getClassLoader()));
		}
		return list;
	}
}
