package com.tandbergtv.watchpoint.pmm.dao.hibernate;

import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetList;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * Stand-in: the platform's Hibernate session factory, over an in-memory H2 database. The table
 * pmm_title (id_, mdmdocid) is kept in step with the title store; AssetList is a mapped entity.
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
				.addAnnotatedClass(AssetList.class)
				.buildSessionFactory();
		update("create table pmm_title (id_ numeric(19, 0) primary key, mdmdocid numeric(19, 0))");
	}

	public static HibernateContext getContext() {
		return CONTEXT;
	}

	public Session openSession() {
		return sessionFactory.openSession();
	}

	/**
	 * @return the session of the thread, kept from its last call and cleared; its statements run
	 *         outside any transaction (the callers begin none), and it gives its connection back
	 *         after each
	 */
	public Session getCurrentSession() {
		Session session = currentSessions.get();
		if (session == null || !session.isOpen()) {
			session = sessionFactory.openSession();
			currentSessions.set(session);
		}
		session.clear();
		return session;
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

	private final ThreadLocal<Session> currentSessions = new ThreadLocal<Session>();
}
