/*
 * Spring Data derives both queries from the method names: every product sorted by name, or only
 * those whose name contains the given text.
 */
package com.tornetia.indentui.dao.repo;

import com.tornetia.indentui.model.Product;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ProductRepository extends CrudRepository<Product, Long> {

	List<Product> findAllByNameContainsOrderByName(String name);

	List<Product> findAllByOrderByName();
}
