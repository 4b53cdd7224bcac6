package com.tandbergtv.watchpoint.pmm.dao.hibernate;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * Stand-in: the platform's Hibernate session factory, over an in-memory H2 database. The table
 * pmm_title (id_, mdmdocid) is kept in step with the title store.
 */
public class HibernateContext {

	private static final HibernateContext CONTEXT = new HibernateContext();

	private final SessionFactory sessionFactory;

	private HibernateContext() {
		sessionFactory = new Configuration()
				.setProperty("hibernate.connection.driver_class", "org.h2.Driver")
				.setProperty("hibernate.connection.url", "jdbc:h2:mem:pmm;DB_CLOSE_DELAY=-1")
				.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
				.setProperty("hibernate.hbm2ddl.auto", "create")
				.setProperty("hibernate.current_session_context_class", "thread")
				.buildSessionFactory();
		update("create table pmm_title (id_ numeric(19, 0) primary key, mdmdocid numeric(19, 0))");
	}

	public static HibernateContext getContext() {
		return CONTEXT;
	}

	public Session openSession() {
		return sessionFactory.openSession();
	}

	public Session getCurrentSession() {
		return sessionFactory.getCurrentSession();
	}

	/**
	 * Writes the title's row of pmm_title.
	 */
	public void saveTitle(long titleId, Long documentId) {
		update("merge into pmm_title (id_, mdmdocid) key (id_) values (?1, ?2)", titleId, documentId);
	}

	private void update(String sql, Object... parameters) {
		try (Session session = sessionFactory.openSession()) {
			Transaction transaction = session.beginTransaction();
			org.hibernate.query.NativeQuery<?> query = session.createNativeQuery(sql);
			for (int i = 0; i < parameters.length; i++)
				query.setParameter(i + 1, parameters[i]);
			query.executeUpdate();
			transaction.commit();
		}
	}
}
