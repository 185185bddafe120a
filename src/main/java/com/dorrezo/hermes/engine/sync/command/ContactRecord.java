/*
 * Models a contact as a set of public, individually typed fields and offers two ways to fill them.
 * The static create methods take plain strings, plus already-built categories and children objects
 * and a picture byte array. They wrap each value through its type's factory and pass the results
 * by position to the private all-fields constructor. The shorter create forwards to the longer one
 * with null alias and weighted rank. fromRecord instead starts from the empty private constructor,
 * walks the children of a kxml2 element, and assigns each child whose tag it recognises to one
 * field.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.sync.protocol.Policy.AttachmentFiles;
import com.dorrezo.hermes.engine.sync.protocol.Policy.BodyTruncated;
import com.dorrezo.hermes.engine.sync.protocol.Policy.Home2Phone;
import com.dorrezo.hermes.engine.sync.protocol.Policy.Email2Address;
import com.dorrezo.hermes.engine.sync.protocol.Policy.Title;
import com.dorrezo.hermes.engine.sync.protocol.Policy.HomeStreet;
import com.dorrezo.hermes.engine.sync.protocol.Policy.BodySize;
import com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessStreet;
import com.dorrezo.hermes.engine.sync.protocol.Policy.Email1Address;
import com.dorrezo.hermes.engine.sync.protocol.Policy.HomeState;
import com.dorrezo.hermes.engine.sync.protocol.Policy.Birthday;
import com.dorrezo.hermes.engine.sync.protocol.Policy.OtherStreet;
import com.dorrezo.hermes.engine.sync.protocol.Policy.OtherState;
import com.dorrezo.hermes.engine.sync.protocol.Policy.HomeCountry;
import com.dorrezo.hermes.engine.sync.protocol.Policy.OtherPostalCode;
import com.dorrezo.hermes.engine.sync.protocol.Policy.NotificationUris;

/**
 * Holds the fields of a contact, each wrapped in its own element type.
 */
public class ContactRecord {

    /**
     * These three fields are never set by the all-fields constructor or by either create method,
     * so they are null on any record built from strings. Only fromRecord fills them: from a child
     * that CalendarOptions.matches or Properties2.matches accepts, or from a child tagged
     * NativeBodyType.
     */
    public com.dorrezo.hermes.engine.protocol.element.base.CalendarOptions extendedFlag;
    public com.dorrezo.hermes.engine.protocol.element.base.Properties2 taggedFlag;
    public com.dorrezo.hermes.engine.protocol.element.base.NativeBodyType nativeBodyType;

    /**
     * From here down each field has a matching constructor parameter and, in fromRecord, a
     * matching child tag. The tag is not always the field name: AssistantTelephoneNumber fills
     * assistantPhone, for example. Renaming a field therefore does not change which tag it is read
     * from.
     */
    public com.dorrezo.hermes.engine.sync.protocol.details.AccountName accountName;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.Anniversary anniversary;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.AssistantName assistantName;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.AssistantPhone assistantPhone;
    public Birthday birthday;
    /**
     * The four business address parts here, and businessStreet below, are read from tags prefixed
     * BusinessAddress. A child tagged plain BusinessCity would match no branch and be dropped
     * rather than stored.
     */
    public com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessCity businessCity;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessCountry businessCountry;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessPostalCode businessPostalCode;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessState businessState;
    public BusinessStreet businessStreet;


    /**
     * Body is the only one of these three that create fills. It passes null for bodySize and
     * bodyTruncated, so a record built from strings has those two null. They get values only when
     * fromRecord reads BodySize and BodyTruncated children, through BodySize.sender and
     * BodyTruncated.KEY rather than a fromRecord method.
     */
    public com.dorrezo.hermes.engine.sync.protocol.Policy.Body body;
    public BodySize bodySize;
    public BodyTruncated bodyTruncated;

    public com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessFax businessFax;
    /**
     * businessPhone is declared as AttachmentFiles and is built through
     * AttachmentFiles.attachmentsUri: the String overload in create and the Element overload in
     * fromRecord. Its child tag is BusinessTelephoneNumber, so the type, the factory and the tag
     * must be changed together.
     */
    public AttachmentFiles businessPhone;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.Business2Phone business2Phone;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.CarPhone carPhone;
    /**
     * categories and children are the only fields create accepts already wrapped. Callers build
     * these two objects themselves, and they are stored as given without passing through an of
     * factory.
     */
    public com.dorrezo.hermes.engine.sync.protocol.Policy.ContactCategories categories;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.Children children;
    public com.dorrezo.hermes.engine.sync.protocol.details.CompanyMainPhone companyMainPhone;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.CompanyName companyName;
    public com.dorrezo.hermes.engine.sync.protocol.details.CustomerId customerId;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.Department department;
    /**
     * email2Address is built with Email2Address.scanner in both create and fromRecord, unlike
     * email1Address and email3Address, which use of and fromRecord. A change to one email field's
     * factory does not carry over to the others.
     */
    public Email1Address email1Address;
    public Email2Address email2Address;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.Email3Address email3Address;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.FileAs fileAs;
    /**
     * alias and weightedRank are null on any record made by the shorter create, because it
     * forwards null for both. fromRecord fills them whenever Alias and WeightedRank children are
     * present.
     */
    public com.dorrezo.hermes.engine.sync.protocol.Policy.Alias alias;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.WeightedRank weightedRank;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.FirstName firstName;
    public com.dorrezo.hermes.engine.sync.protocol.details.GovernmentId governmentId;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.HomeCity homeCity;
    public HomeCountry homeCountry;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.HomePostalCode homePostalCode;
    public HomeState homeState;
    public HomeStreet homeStreet;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.HomeFax homeFax;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.HomePhone homePhone;
    public Home2Phone home2Phone;
    /**
     * The three IM address fields have separate types and the tags IMAddress, IMAddress2 and
     * IMAddress3. The tag comparison is case-sensitive, so a child named ImAddress matches none of
     * them.
     */
    public com.dorrezo.hermes.engine.sync.protocol.details.ImAddress imAddress;
    public com.dorrezo.hermes.engine.sync.protocol.details.ImAddress2 imAddress2;
    public com.dorrezo.hermes.engine.sync.protocol.details.ImAddress3 imAddress3;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.JobTitle jobTitle;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.LastName lastName;
    public com.dorrezo.hermes.engine.sync.protocol.details.ManagerName managerName;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.MiddleName middleName;
    /**
     * mms is read from a child tagged MMS in upper case, so a child tagged Mms is skipped.
     */
    public com.dorrezo.hermes.engine.sync.protocol.details.Mms mms;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.MobilePhone mobilePhone;
    public com.dorrezo.hermes.engine.sync.protocol.details.NickName nickName;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.OfficeLocation officeLocation;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.OtherCity otherCity;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.OtherCountry otherCountry;
    public OtherPostalCode otherPostalCode;
    public OtherState otherState;
    public OtherStreet otherStreet;
    /**
     * pager comes from the tag PagerNumber. The phone fields named after a kind of line use tags
     * ending in TelephoneNumber, such as RadioTelephoneNumber for radioPhone and
     * CarTelephoneNumber for carPhone.
     */
    public com.dorrezo.hermes.engine.sync.protocol.Policy.Pager pager;
    /**
     * picture is the only field create builds from a byte array instead of a string, through
     * Picture.of; fromRecord reads it from a child tagged Picture.
     */
    public com.dorrezo.hermes.engine.sync.protocol.Policy.Picture picture;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.RadioPhone radioPhone;
    /**
     * spouse is declared as NotificationUris. It is filled by NotificationUris.of in create and by
     * NotificationUris.fromRecord for a child tagged Spouse.
     */
    public NotificationUris spouse;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.Suffix suffix;
    public Title title;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.Webpage webpage;
    /**
     * The yomi fields come from constructor parameters named yomiCompanyName, yomiFirstName and
     * yomiLastName, and from tags of those same names. The fields themselves drop the Name suffix,
     * so yomiCompanyName lands in yomiCompany.
     */
    public com.dorrezo.hermes.engine.sync.protocol.Policy.YomiCompany yomiCompany;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.YomiFirst yomiFirst;
    public com.dorrezo.hermes.engine.sync.protocol.Policy.YomiLast yomiLast;


    /**
     * Leaves every field null. fromRecord starts from this and sets only the fields whose tags it
     * finds, so an element with no children yields a record whose fields are all null.
     */
    private ContactRecord() {
    }

    /**
     * Stores each argument in the field for the same wrapper type without checking it, and takes
     * nothing for extendedFlag, taggedFlag or nativeBodyType. Every parameter here has its own
     * declared type, whereas the string-based create methods take nearly all their values as
     * String, where a shifted argument goes unnoticed.
     */
    private ContactRecord(
            com.dorrezo.hermes.engine.sync.protocol.details.AccountName accountName,
            com.dorrezo.hermes.engine.sync.protocol.Policy.Anniversary anniversary,
            com.dorrezo.hermes.engine.sync.protocol.Policy.AssistantName assistantName,
            com.dorrezo.hermes.engine.sync.protocol.Policy.AssistantPhone assistantPhone,
            Birthday birthday,
            com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessCity businessCity,
            com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessCountry businessCountry,
            com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessPostalCode businessPostalcode,
            com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessState businessState,
            BusinessStreet businessStreet,
            com.dorrezo.hermes.engine.sync.protocol.Policy.Body body,
            BodySize bodySize,
            BodyTruncated bodyTruncated,
            com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessFax businessFax,
            AttachmentFiles businessPhone,
            com.dorrezo.hermes.engine.sync.protocol.Policy.Business2Phone business2Phone,
            com.dorrezo.hermes.engine.sync.protocol.Policy.CarPhone carPhone,
            com.dorrezo.hermes.engine.sync.protocol.Policy.ContactCategories categories,
            com.dorrezo.hermes.engine.sync.protocol.Policy.Children children,
            com.dorrezo.hermes.engine.sync.protocol.details.CompanyMainPhone companyMainPhone,
            com.dorrezo.hermes.engine.sync.protocol.Policy.CompanyName companyName,
            com.dorrezo.hermes.engine.sync.protocol.details.CustomerId customerId,
            com.dorrezo.hermes.engine.sync.protocol.Policy.Department department,
            Email1Address email1Address,
            Email2Address email2Address,
            com.dorrezo.hermes.engine.sync.protocol.Policy.Email3Address email3Address,
            com.dorrezo.hermes.engine.sync.protocol.Policy.FileAs fileAs,
            com.dorrezo.hermes.engine.sync.protocol.Policy.Alias alias,
          com.dorrezo.hermes.engine.sync.protocol.Policy.WeightedRank weightedRank,
            com.dorrezo.hermes.engine.sync.protocol.Policy.FirstName firstName,
            com.dorrezo.hermes.engine.sync.protocol.details.GovernmentId governmentId,
            com.dorrezo.hermes.engine.sync.protocol.Policy.HomeCity homeCity,
            HomeCountry homeCountry,
            com.dorrezo.hermes.engine.sync.protocol.Policy.HomePostalCode homePostalCode,
            HomeState homeState,
            HomeStreet homeStreet,
            com.dorrezo.hermes.engine.sync.protocol.Policy.HomeFax homeFax,
            com.dorrezo.hermes.engine.sync.protocol.Policy.HomePhone homePhone,
            Home2Phone home2Phone,
            com.dorrezo.hermes.engine.sync.protocol.details.ImAddress imAddress,
            com.dorrezo.hermes.engine.sync.protocol.details.ImAddress2 imAddress2,
            com.dorrezo.hermes.engine.sync.protocol.details.ImAddress3 imAddress3,
            com.dorrezo.hermes.engine.sync.protocol.Policy.JobTitle jobTitle,
            com.dorrezo.hermes.engine.sync.protocol.Policy.LastName lastName,
            com.dorrezo.hermes.engine.sync.protocol.details.ManagerName managerName,
            com.dorrezo.hermes.engine.sync.protocol.Policy.MiddleName middleName,
            com.dorrezo.hermes.engine.sync.protocol.details.Mms mms,
            com.dorrezo.hermes.engine.sync.protocol.Policy.MobilePhone mobilePhone,
            com.dorrezo.hermes.engine.sync.protocol.details.NickName nickName,
            com.dorrezo.hermes.engine.sync.protocol.Policy.OfficeLocation officeLocation,
            com.dorrezo.hermes.engine.sync.protocol.Policy.OtherCity otherCity,
            com.dorrezo.hermes.engine.sync.protocol.Policy.OtherCountry otherCountry,
            OtherPostalCode otherPostalCode,
            OtherState otherState,
            OtherStreet otherStreet,
            com.dorrezo.hermes.engine.sync.protocol.Policy.Pager pager,
            com.dorrezo.hermes.engine.sync.protocol.Policy.Picture picture,
            com.dorrezo.hermes.engine.sync.protocol.Policy.RadioPhone radioPhone,
            NotificationUris spouse,
            com.dorrezo.hermes.engine.sync.protocol.Policy.Suffix suffix,
            Title title,
            com.dorrezo.hermes.engine.sync.protocol.Policy.Webpage webpage,
            com.dorrezo.hermes.engine.sync.protocol.Policy.YomiCompany yomiCompanyName,
            com.dorrezo.hermes.engine.sync.protocol.Policy.YomiFirst yomiFirstName,
            com.dorrezo.hermes.engine.sync.protocol.Policy.YomiLast yomiLastName
    ) {
        // Assignment order does not matter here: each line writes a different field from its own
        // parameter, and nothing reads the fields during construction.
        this.accountName = accountName;
        this.anniversary = anniversary;
        this.assistantName = assistantName;
        this.assistantPhone = assistantPhone;
        this.birthday = birthday;
        this.businessCity = businessCity;
        this.businessCountry = businessCountry;
        // The parameter is spelled businessPostalcode with a lower-case c, while the field is
        // businessPostalCode; a search for one spelling will not find the other.
        this.businessPostalCode = businessPostalcode;
        this.businessState = businessState;
        this.businessStreet = businessStreet;
        this.body = body;
        this.bodySize = bodySize;
        this.bodyTruncated = bodyTruncated;
        this.businessFax = businessFax;
        // businessPhone receives whatever AttachmentFiles value the caller built; coming from
        // create, that is AttachmentFiles.attachmentsUri applied to the businessPhone string.
        this.businessPhone = businessPhone;
        this.business2Phone = business2Phone;
        this.carPhone = carPhone;
        this.categories = categories;
        this.children = children;
        this.companyMainPhone = companyMainPhone;
        this.companyName = companyName;
        this.customerId = customerId;
        this.department = department;
        this.email1Address = email1Address;
        this.email2Address = email2Address;
        this.email3Address = email3Address;
        this.fileAs = fileAs;
        this.alias = alias;
        this.weightedRank = weightedRank;
        this.firstName = firstName;
        this.governmentId = governmentId;
        this.homeCity = homeCity;
        this.homeCountry = homeCountry;
        this.homePostalCode = homePostalCode;
        this.homeState = homeState;
        this.homeStreet = homeStreet;
        this.homeFax = homeFax;
        this.homePhone = homePhone;
        this.home2Phone = home2Phone;
        this.imAddress = imAddress;
        this.imAddress2 = imAddress2;
        this.imAddress3 = imAddress3;
        this.jobTitle = jobTitle;
        this.lastName = lastName;
        this.managerName = managerName;
        this.middleName = middleName;
        this.mms = mms;
        this.mobilePhone = mobilePhone;
        this.nickName = nickName;
        this.officeLocation = officeLocation;
        this.otherCity = otherCity;
        this.otherCountry = otherCountry;
        this.otherPostalCode = otherPostalCode;
        this.otherState = otherState;
        this.otherStreet = otherStreet;
        this.pager = pager;
        this.picture = picture;
        this.radioPhone = radioPhone;
        this.spouse = spouse;
        this.suffix = suffix;
        this.title = title;
        this.webpage = webpage;
        this.yomiCompany = yomiCompanyName;
        this.yomiFirst = yomiFirstName;
        this.yomiLast = yomiLastName;
    }

    /**
     * Creates a contact record without an alias or weighted rank.
     */
    public static ContactRecord create(
            String accountName,
            String anniversary,
            String assistantName,
            String assistantPhone,
            String birthday,
            String businessCity,
            String businessCountry,
            String businessPostalCode,
            String businessState,
            String businessStreet,
            String body,
            String businessFax,
            String businessPhone,
            String business2Phone,
            String carPhone,
            com.dorrezo.hermes.engine.sync.protocol.Policy.ContactCategories categories,
            com.dorrezo.hermes.engine.sync.protocol.Policy.Children children,
            String companyMainPhone,
            String companyName,
            String customerId,
            String department,
            String email1Address,
            String email2Address,
            String email3Address,
            String fileAs,
            String firstName,
            String governmentId,
            String homeCity,
            String homeCountry,
            String homePostalCode,
            String homeState,
            String homeStreet,
            String homeFax,
            String homePhone,
            String home2Phone,
            String imAddress,
            String imAddress2,
            String imAddress3,
            String jobTitle,
            String lastName,
            String managerName,
            String middleName,
            String mms,
            String mobilePhone,
            String nickName,
            String officeLocation,
            String otherCity,
            String otherCountry,
            String otherPostalCode,
            String otherState,
            String otherStreet,
            String pager,
            byte[] picture,
            String radioPhone,
            String spouse,
            String suffix,
            String title,
            String webpage,
            String yomiCompany,
            String yomiFirstName,
            String yomiLastName
    ) {
        // Forwards every argument in order and inserts two nulls right after fileAs, for alias and
        // weightedRank. For example, fileAs "F" and firstName "N" arrive in the longer create as
        // fileAs "F", alias null, weightedRank null, firstName "N". Since these parameters are
        // almost all strings, a shifted position would still compile and silently move values
        // between fields, so both signatures must be edited together.
        return create(accountName, anniversary, assistantName, assistantPhone, birthday, businessCity,
                businessCountry, businessPostalCode, businessState, businessStreet, body,
                businessFax, businessPhone, business2Phone, carPhone, categories,
                children, companyMainPhone, companyName, customerId, department, email1Address,
                email2Address, email3Address, fileAs, null, null, firstName, governmentId, homeCity,
                homeCountry, homePostalCode, homeState, homeStreet, homeFax, homePhone, home2Phone,
                imAddress, imAddress2, imAddress3, jobTitle, lastName, managerName, middleName, mms,
                mobilePhone, nickName, officeLocation, otherCity, otherCountry, otherPostalCode,
                otherState, otherStreet, pager, picture, radioPhone, spouse, suffix, title,
                webpage, yomiCompany, yomiFirstName, yomiLastName);
    }

    /**
     * Creates a new contact record.
     */
    public static ContactRecord create(
          String accountName,
          String anniversary,
          String assistantName,
          String assistantPhone,
          String birthday,
          String businessCity,
          String businessCountry,
          String businessPostalCode,
          String businessState,
          String businessStreet,
          String body,
          String businessFax,
          String businessPhone,
          String business2Phone,
          String carPhone,
          com.dorrezo.hermes.engine.sync.protocol.Policy.ContactCategories categories,
          com.dorrezo.hermes.engine.sync.protocol.Policy.Children children,
          String companyMainPhone,
          String companyName,
          String customerId,
          String department,
          String email1Address,
          String email2Address,
          String email3Address,
          String fileAs,
          String alias,
          String weightedRank,
          String firstName,
          String governmentId,
          String homeCity,
          String homeCountry,
          String homePostalCode,
          String homeState,
          String homeStreet,
          String homeFax,
          String homePhone,
          String home2Phone,
          String imAddress,
          String imAddress2,
          String imAddress3,
          String jobTitle,
          String lastName,
          String managerName,
          String middleName,
          String mms,
          String mobilePhone,
          String nickName,
          String officeLocation,
          String otherCity,
          String otherCountry,
          String otherPostalCode,
          String otherState,
          String otherStreet,
          String pager,
          byte[] picture,
          String radioPhone,
          String spouse,
          String suffix,
          String title,
          String webpage,
          String yomiCompanyName,
          String yomiFirstName,
          String yomiLastName) {
        // Wraps each string through its type's factory: mostly of, with attachmentsUri for
        // businessPhone and scanner for email2Address. categories and children pass through
        // unchanged, and the two nulls after Body.of fill the bodySize and bodyTruncated
        // parameters. Whatever each factory returns, including for a null argument, is stored as
        // returned.
        return new ContactRecord(
              com.dorrezo.hermes.engine.sync.protocol.details.AccountName.of(accountName),
              com.dorrezo.hermes.engine.sync.protocol.Policy.Anniversary.of(anniversary),
              com.dorrezo.hermes.engine.sync.protocol.Policy.AssistantName.of(assistantName),
              com.dorrezo.hermes.engine.sync.protocol.Policy.AssistantPhone.of(assistantPhone),
              Birthday.of(birthday),
              com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessCity.of(businessCity),
              com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessCountry.of(businessCountry),
              com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessPostalCode.of(businessPostalCode),
              com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessState.of(businessState),
              BusinessStreet.of(businessStreet),
              com.dorrezo.hermes.engine.sync.protocol.Policy.Body.of(body), null, null,
              com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessFax.of(businessFax),
              AttachmentFiles.attachmentsUri(businessPhone),
              com.dorrezo.hermes.engine.sync.protocol.Policy.Business2Phone.of(business2Phone),
              com.dorrezo.hermes.engine.sync.protocol.Policy.CarPhone.of(carPhone),
              categories, children,
              com.dorrezo.hermes.engine.sync.protocol.details.CompanyMainPhone.of(companyMainPhone),
              com.dorrezo.hermes.engine.sync.protocol.Policy.CompanyName.of(companyName),
              com.dorrezo.hermes.engine.sync.protocol.details.CustomerId.of(customerId),
              com.dorrezo.hermes.engine.sync.protocol.Policy.Department.of(department),
              Email1Address.of(email1Address), Email2Address.scanner(email2Address),
              com.dorrezo.hermes.engine.sync.protocol.Policy.Email3Address.of(email3Address),
              com.dorrezo.hermes.engine.sync.protocol.Policy.FileAs.of(fileAs),
              com.dorrezo.hermes.engine.sync.protocol.Policy.Alias.of(alias),
              com.dorrezo.hermes.engine.sync.protocol.Policy.WeightedRank.of(weightedRank),
              com.dorrezo.hermes.engine.sync.protocol.Policy.FirstName.of(firstName),
              com.dorrezo.hermes.engine.sync.protocol.details.GovernmentId.of(governmentId),
              com.dorrezo.hermes.engine.sync.protocol.Policy.HomeCity.of(homeCity),
              HomeCountry.of(homeCountry),
              com.dorrezo.hermes.engine.sync.protocol.Policy.HomePostalCode.of(homePostalCode),
              HomeState.of(homeState),
              HomeStreet.of(homeStreet),
              com.dorrezo.hermes.engine.sync.protocol.Policy.HomeFax.of(homeFax),
              com.dorrezo.hermes.engine.sync.protocol.Policy.HomePhone.of(homePhone), Home2Phone.of(home2Phone),
              com.dorrezo.hermes.engine.sync.protocol.details.ImAddress.of(imAddress),
              com.dorrezo.hermes.engine.sync.protocol.details.ImAddress2.of(imAddress2),
              com.dorrezo.hermes.engine.sync.protocol.details.ImAddress3.of(imAddress3),
              com.dorrezo.hermes.engine.sync.protocol.Policy.JobTitle.of(jobTitle),
              com.dorrezo.hermes.engine.sync.protocol.Policy.LastName.of(lastName),
              com.dorrezo.hermes.engine.sync.protocol.details.ManagerName.of(managerName),
              com.dorrezo.hermes.engine.sync.protocol.Policy.MiddleName.of(middleName),
              com.dorrezo.hermes.engine.sync.protocol.details.Mms.of(mms),
              com.dorrezo.hermes.engine.sync.protocol.Policy.MobilePhone.of(mobilePhone),
              com.dorrezo.hermes.engine.sync.protocol.details.NickName.of(nickName),
              com.dorrezo.hermes.engine.sync.protocol.Policy.OfficeLocation.of(officeLocation),
              com.dorrezo.hermes.engine.sync.protocol.Policy.OtherCity.of(otherCity),
              com.dorrezo.hermes.engine.sync.protocol.Policy.OtherCountry.of(otherCountry),
              OtherPostalCode.of(otherPostalCode),
              OtherState.of(otherState),
              OtherStreet.of(otherStreet),
              com.dorrezo.hermes.engine.sync.protocol.Policy.Pager.of(pager),
              com.dorrezo.hermes.engine.sync.protocol.Policy.Picture.of(picture),
              com.dorrezo.hermes.engine.sync.protocol.Policy.RadioPhone.of(radioPhone),
              NotificationUris.of(spouse),
              com.dorrezo.hermes.engine.sync.protocol.Policy.Suffix.of(suffix),
              Title.of(title),
              com.dorrezo.hermes.engine.sync.protocol.Policy.Webpage.of(webpage),
              com.dorrezo.hermes.engine.sync.protocol.Policy.YomiCompany.of(yomiCompanyName),
              com.dorrezo.hermes.engine.sync.protocol.Policy.YomiFirst.of(yomiFirstName),
              com.dorrezo.hermes.engine.sync.protocol.Policy.YomiLast.of(yomiLastName));
    }

    /**
     * Creates a contact object by reading each child of the given element
     * into the field its tag names.
     */
    public static ContactRecord fromRecord(org.kxml2.kdom.Element record) {
        // Each recognised child overwrites its field on this one instance, so the record is built
        // up in place as the loop runs and returned as-is at the end.
        ContactRecord contact = new ContactRecord();

        // The child count is read once before the loop; the loop only reads the element and never
        // adds or removes children, so the count stays valid throughout.
        int entriesCount = record.getChildCount();
        for (int i = 0; i < entriesCount; i++) {
            // The cast requires every child to be an Element. A child of another kind, such as a
            // text node, makes the cast throw ClassCastException, and the whole read fails with no
            // partial record returned.
            org.kxml2.kdom.Element entry = (org.kxml2.kdom.Element) record.getChild(i);
            // Tags are compared with String.equals, so matching is exact and case-sensitive;
            // surrounding whitespace or a different case makes a child match nothing.
            String entryTag = entry.getName();
            // The two matches checks run before any tag comparison, so a child either of them
            // accepts is stored there even if its tag equals one of the names tested below.
            if (com.dorrezo.hermes.engine.protocol.element.base.CalendarOptions.matches(entry)) {
                contact.extendedFlag = com.dorrezo.hermes.engine.protocol.element.base.CalendarOptions.fromRecord(entry);
            } else if (com.dorrezo.hermes.engine.protocol.element.base.Properties2.matches(entry)) {
                // Because CalendarOptions.matches is tested first, a child that both matches
                // methods accept goes only to extendedFlag and never reaches taggedFlag.
                contact.taggedFlag = com.dorrezo.hermes.engine.protocol.element.base.Properties2.fromRecord(entry);
            } else if (entryTag.equals("NativeBodyType")) {
                contact.nativeBodyType = com.dorrezo.hermes.engine.protocol.element.base.NativeBodyType.fromRecord(entry);
            } else if (entryTag.equals("AccountName")) {
                // From here on, each branch maps exactly one tag to one field and calls that field
                // type's fromRecord on the child. The exceptions are BodySize, BodyTruncated, the
                // business telephone number and Email2Address, which use differently named
                // factories.
                contact.accountName = com.dorrezo.hermes.engine.sync.protocol.details.AccountName.fromRecord(entry);
            } else if (entryTag.equals("Anniversary")) {
                contact.anniversary = com.dorrezo.hermes.engine.sync.protocol.Policy.Anniversary.fromRecord(entry);
            } else if (entryTag.equals("AssistantName")) {
                contact.assistantName = com.dorrezo.hermes.engine.sync.protocol.Policy.AssistantName.fromRecord(entry);
            } else if (entryTag.equals("AssistantTelephoneNumber")) {
                // The tag is AssistantTelephoneNumber, not AssistantPhone; a child carrying the
                // field's own name matches no branch and is dropped.
                contact.assistantPhone = com.dorrezo.hermes.engine.sync.protocol.Policy.AssistantPhone.fromRecord(entry);
            } else if (entryTag.equals("Birthday")) {
                contact.birthday = Birthday.fromRecord(entry);
            } else if (entryTag.equals("BusinessAddressCity")) {
                contact.businessCity = com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessCity.fromRecord(entry);
            } else if (entryTag.equals("BusinessAddressCountry")) {
                contact.businessCountry = com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessCountry.fromRecord(entry);
            } else if (entryTag.equals("BusinessAddressPostalCode")) {
                contact.businessPostalCode = com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessPostalCode.fromRecord(entry);
            } else if (entryTag.equals("BusinessAddressState")) {
                contact.businessState = com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessState.fromRecord(entry);
            } else if (entryTag.equals("BusinessAddressStreet")) {
                contact.businessStreet = BusinessStreet.fromRecord(entry);
            } else if (entryTag.equals("Body")) {
                // Body, BodySize and BodyTruncated are separate branches writing separate fields,
                // so any one of them can be present on the record without the others.
                contact.body = com.dorrezo.hermes.engine.sync.protocol.Policy.Body.fromRecord(entry);
            } else if (entryTag.equals("BodySize")) {
                // BodySize is read through sender, and BodyTruncated below through KEY; both
                // receive the child element, just as the fromRecord methods elsewhere do.
                contact.bodySize = BodySize.sender(entry);
            } else if (entryTag.equals("BodyTruncated")) {
                contact.bodyTruncated = BodyTruncated.KEY(entry);
            } else if (entryTag.equals("BusinessFaxNumber")) {
                contact.businessFax = com.dorrezo.hermes.engine.sync.protocol.Policy.BusinessFax.fromRecord(entry);
            } else if (entryTag.equals("BusinessTelephoneNumber")) {
                // The same attachmentsUri name as in create, here given the element rather than a
                // string.
                contact.businessPhone = AttachmentFiles.attachmentsUri(entry);
            } else if (entryTag.equals("Business2TelephoneNumber")) {
                contact.business2Phone = com.dorrezo.hermes.engine.sync.protocol.Policy.Business2Phone.fromRecord(entry);
            } else if (entryTag.equals("CarTelephoneNumber")) {
                contact.carPhone = com.dorrezo.hermes.engine.sync.protocol.Policy.CarPhone.fromRecord(entry);
            } else if (entryTag.equals("Categories")) {
                // Categories is read through ContactCategories.fromRecord, the same type create
                // takes already built from its caller.
                contact.categories = com.dorrezo.hermes.engine.sync.protocol.Policy.ContactCategories.fromRecord(entry);
            } else if (entryTag.equals("Children")) {
                contact.children = com.dorrezo.hermes.engine.sync.protocol.Policy.Children.fromRecord(entry);
            } else if (entryTag.equals("CompanyMainPhone")) {
                contact.companyMainPhone = com.dorrezo.hermes.engine.sync.protocol.details.CompanyMainPhone.fromRecord(entry);
            } else if (entryTag.equals("CompanyName")) {
                contact.companyName = com.dorrezo.hermes.engine.sync.protocol.Policy.CompanyName.fromRecord(entry);
            } else if (entryTag.equals("CustomerId")) {
                contact.customerId = com.dorrezo.hermes.engine.sync.protocol.details.CustomerId.fromRecord(entry);
            } else if (entryTag.equals("Department")) {
                contact.department = com.dorrezo.hermes.engine.sync.protocol.Policy.Department.fromRecord(entry);
            } else if (entryTag.equals("Email1Address")) {
                contact.email1Address = Email1Address.fromRecord(entry);
            } else if (entryTag.equals("Email2Address")) {
                // Email2Address is read with scanner, the same factory create uses for this field,
                // rather than a fromRecord method.
                contact.email2Address = Email2Address.scanner(entry);
            } else if (entryTag.equals("Email3Address")) {
                contact.email3Address = com.dorrezo.hermes.engine.sync.protocol.Policy.Email3Address.fromRecord(entry);
            } else if (entryTag.equals("FileAs")) {
                contact.fileAs = com.dorrezo.hermes.engine.sync.protocol.Policy.FileAs.fromRecord(entry);
            } else if (entryTag.equals("Alias")) {
                // Alias and WeightedRank are read whenever present, so a record read from an
                // element can carry them even though the shorter create never sets them.
                contact.alias = com.dorrezo.hermes.engine.sync.protocol.Policy.Alias.fromRecord(entry);
            } else if (entryTag.equals("WeightedRank")) {
                contact.weightedRank = com.dorrezo.hermes.engine.sync.protocol.Policy.WeightedRank.fromRecord(entry);
            } else if (entryTag.equals("FirstName")) {
                contact.firstName = com.dorrezo.hermes.engine.sync.protocol.Policy.FirstName.fromRecord(entry);
            } else if (entryTag.equals("GovernmentId")) {
                contact.governmentId = com.dorrezo.hermes.engine.sync.protocol.details.GovernmentId.fromRecord(entry);
            } else if (entryTag.equals("HomeAddressCity")) {
                // Home and Other address tags follow the business pattern: HomeAddressCity fills
                // homeCity, OtherAddressStreet fills otherStreet, and so on for country, postal
                // code and state.
                contact.homeCity = com.dorrezo.hermes.engine.sync.protocol.Policy.HomeCity.fromRecord(entry);
            } else if (entryTag.equals("HomeAddressCountry")) {
                contact.homeCountry = HomeCountry.fromRecord(entry);
            } else if (entryTag.equals("HomeAddressPostalCode")) {
                contact.homePostalCode = com.dorrezo.hermes.engine.sync.protocol.Policy.HomePostalCode.fromRecord(entry);
            } else if (entryTag.equals("HomeAddressState")) {
                contact.homeState = HomeState.fromRecord(entry);
            } else if (entryTag.equals("HomeAddressStreet")) {
                contact.homeStreet = HomeStreet.fromRecord(entry);
            } else if (entryTag.equals("HomeFaxNumber")) {
                contact.homeFax = com.dorrezo.hermes.engine.sync.protocol.Policy.HomeFax.fromRecord(entry);
            } else if (entryTag.equals("HomeTelephoneNumber")) {
                contact.homePhone = com.dorrezo.hermes.engine.sync.protocol.Policy.HomePhone.fromRecord(entry);
            } else if (entryTag.equals("Home2TelephoneNumber")) {
                contact.home2Phone = Home2Phone.fromRecord(entry);
            } else if (entryTag.equals("IMAddress")) {
                // The tag prefix is the upper-case IMAddress, matching the IM fields' naming only
                // loosely, as the comparison is exact.
                contact.imAddress = com.dorrezo.hermes.engine.sync.protocol.details.ImAddress.fromRecord(entry);
            } else if (entryTag.equals("IMAddress2")) {
                contact.imAddress2 = com.dorrezo.hermes.engine.sync.protocol.details.ImAddress2.fromRecord(entry);
            } else if (entryTag.equals("IMAddress3")) {
                contact.imAddress3 = com.dorrezo.hermes.engine.sync.protocol.details.ImAddress3.fromRecord(entry);
            } else if (entryTag.equals("JobTitle")) {
                contact.jobTitle = com.dorrezo.hermes.engine.sync.protocol.Policy.JobTitle.fromRecord(entry);
            } else if (entryTag.equals("LastName")) {
                contact.lastName = com.dorrezo.hermes.engine.sync.protocol.Policy.LastName.fromRecord(entry);
            } else if (entryTag.equals("ManagerName")) {
                contact.managerName = com.dorrezo.hermes.engine.sync.protocol.details.ManagerName.fromRecord(entry);
            } else if (entryTag.equals("MiddleName")) {
                contact.middleName = com.dorrezo.hermes.engine.sync.protocol.Policy.MiddleName.fromRecord(entry);
            } else if (entryTag.equals("MMS")) {
                contact.mms = com.dorrezo.hermes.engine.sync.protocol.details.Mms.fromRecord(entry);
            } else if (entryTag.equals("MobileTelephoneNumber")) {
                contact.mobilePhone = com.dorrezo.hermes.engine.sync.protocol.Policy.MobilePhone.fromRecord(entry);
            } else if (entryTag.equals("NickName")) {
                contact.nickName = com.dorrezo.hermes.engine.sync.protocol.details.NickName.fromRecord(entry);
            } else if (entryTag.equals("OfficeLocation")) {
                contact.officeLocation = com.dorrezo.hermes.engine.sync.protocol.Policy.OfficeLocation.fromRecord(entry);
            } else if (entryTag.equals("OtherAddressCity")) {
                contact.otherCity = com.dorrezo.hermes.engine.sync.protocol.Policy.OtherCity.fromRecord(entry);
            } else if (entryTag.equals("OtherAddressCountry")) {
                contact.otherCountry = com.dorrezo.hermes.engine.sync.protocol.Policy.OtherCountry.fromRecord(entry);
            } else if (entryTag.equals("OtherAddressPostalCode")) {
                contact.otherPostalCode = OtherPostalCode.fromRecord(entry);
            } else if (entryTag.equals("OtherAddressState")) {
                contact.otherState = OtherState.fromRecord(entry);
            } else if (entryTag.equals("OtherAddressStreet")) {
                contact.otherStreet = OtherStreet.fromRecord(entry);
            } else if (entryTag.equals("PagerNumber")) {
                // The pager tag ends in Number but not TelephoneNumber, unlike the phone tags
                // around it.
                contact.pager = com.dorrezo.hermes.engine.sync.protocol.Policy.Pager.fromRecord(entry);
            } else if (entryTag.equals("Picture")) {
                contact.picture = com.dorrezo.hermes.engine.sync.protocol.Policy.Picture.fromRecord(entry);
            } else if (entryTag.equals("RadioTelephoneNumber")) {
                contact.radioPhone = com.dorrezo.hermes.engine.sync.protocol.Policy.RadioPhone.fromRecord(entry);
            } else if (entryTag.equals("Spouse")) {
                // The Spouse tag fills the spouse field through NotificationUris.fromRecord, the
                // same type create fills through NotificationUris.of.
                contact.spouse = NotificationUris.fromRecord(entry);
            } else if (entryTag.equals("Suffix")) {
                contact.suffix = com.dorrezo.hermes.engine.sync.protocol.Policy.Suffix.fromRecord(entry);
            } else if (entryTag.equals("Title")) {
                contact.title = Title.fromRecord(entry);
            } else if (entryTag.equals("Webpage")) {
                contact.webpage = com.dorrezo.hermes.engine.sync.protocol.Policy.Webpage.fromRecord(entry);
            } else if (entryTag.equals("YomiCompanyName")) {
                // The yomi tags keep the Name suffix that the field names drop, so YomiCompanyName
                // fills yomiCompany, and the two below work the same way.
                contact.yomiCompany = com.dorrezo.hermes.engine.sync.protocol.Policy.YomiCompany.fromRecord(entry);
            } else if (entryTag.equals("YomiFirstName")) {
                contact.yomiFirst = com.dorrezo.hermes.engine.sync.protocol.Policy.YomiFirst.fromRecord(entry);
            } else if (entryTag.equals("YomiLastName")) {
                contact.yomiLast = com.dorrezo.hermes.engine.sync.protocol.Policy.YomiLast.fromRecord(entry);
            }
        }

        // Children whose tag matched no branch have been skipped without error, and when a tag
        // repeats, the last one wins. For example, children FirstName "A", Foo, FirstName "B" give
        // entriesCount 3. At i 0 firstName is set from "A", at i 1 nothing matches, and at i 2
        // firstName is replaced by the value built from "B".
        return contact;
    }


}
