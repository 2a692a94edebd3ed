/*
 * Maps service interfaces to implementation classes in a static table filled when the class loads.
 * Each create call builds a new implementation instance through its no-argument constructor.
 */
package com.dalmelia.zmgm.model.service;

import java.util.HashMap;

public class ServiceFactory {

	public class Builder {
		private Class providerClazz;
		private Class implClazz;
	}

	private static HashMap<Class, Class> bindMap = new HashMap<Class, Class>();
	static {
		bind(CoterieService.class, CoterieServiceImpl.class);
		bind(UserService.class, UserServiceImpl.class);
		bind(FollowService.class, FollowServiceImpl.class);
		bind(FeedsService.class, FeedsServiceImpl.class);
	}

	/**
	 * A second bind for the same interface replaces the first.
	 */
	public static <T> void bind(Class<T> interfClazz, Class<? extends T> implClazz) {
		bindMap.put(interfClazz, implClazz);
	}
	
	public static <T> T create(Class<T> serviceClazz){
		Class<? extends T> implClazz = bindMap.get(serviceClazz);
		try{
			// Returns null when instantiation throws; an interface that was never bound leaves
			// implClazz null, so this line throws NullPointerException.
			return implClazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

}
